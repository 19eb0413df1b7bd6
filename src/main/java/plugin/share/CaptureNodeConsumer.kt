package plugin.share

import androidx.camera.camera2.internal.J0_2

/** Consumer of the capture node's edges: 0 requests, 1 requests through the proxied reader, 2 errors. */
class CaptureNodeConsumer(@JvmField val node: J0_2, @JvmField val variant: Int)
