package plugin.share

import processing.Edge

/** Input of the processing node: packets on [requestEdge], errors on [errorEdge]. */
class ProcessingInput(
    @JvmField val requestEdge: Edge,
    @JvmField val errorEdge: Edge,
    @JvmField val inputFormat: Int,
    @JvmField val outputFormats: List<Int>,
)
