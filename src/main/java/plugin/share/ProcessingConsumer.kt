package plugin.share

/** Consumer of the processing node's edges: 0 request packets, 1 errors. */
class ProcessingConsumer(@JvmField val node: ImageProcessingNode, @JvmField val variant: Int)
