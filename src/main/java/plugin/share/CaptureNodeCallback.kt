package plugin.share

import androidx.camera.camera2.internal.J0_2
import androidx.camera.core.impl.o_2

/** Capture callback reporting the captures of [node]'s current request. */
class CaptureNodeCallback(@JvmField val node: J0_2, @JvmField val variant: Int) : o_2
