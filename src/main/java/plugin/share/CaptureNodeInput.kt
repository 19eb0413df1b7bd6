/*
 * Describes what the capture node receives: the image size, input and output formats, whether the
 * camera is virtual, and the request and error edges. The capture callbacks and the surfaces start
 * null and are assigned afterwards.
 */
package plugin.share

import android.util.Size
import androidx.camera.core.G0_2
import androidx.camera.core.impl.o_2
import processing.Edge

/** Input of the capture node: requests arrive on [requestEdge], errors leave on [errorEdge]. */
class CaptureNodeInput(
    @JvmField val size: Size,
    @JvmField val inputFormat: Int,
    @JvmField val outputFormats: List<Int>,
    @JvmField val isVirtualCamera: Boolean,
    @JvmField val requestEdge: Edge,
    @JvmField val errorEdge: Edge,
) {
    @JvmField
    var captureCallback: o_2? = null

    @JvmField
    var secondaryCaptureCallback: o_2? = null

    @JvmField
    var surface: G0_2? = null

    @JvmField
    var secondarySurface: G0_2? = null

    @JvmField
    var postviewSurface: G0_2? = null
}
