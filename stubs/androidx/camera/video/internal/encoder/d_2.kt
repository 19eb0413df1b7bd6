// Stand-in for CameraX's video encoder config and its builder.
package androidx.camera.video.internal.encoder

import android.media.MediaCodecInfo
import android.util.Size
import androidx.camera.core.impl.Timebase
import videoconfig.VideoConfigs

class d_2(
    @JvmField val mimeType: String,
    @JvmField val profile: Int,
    @JvmField val inputTimebase: Timebase,
    @JvmField val resolution: Size,
    @JvmField val colorFormat: Int,
    @JvmField val dataSpace: VideoConfigs.DataSpace,
    @JvmField val captureFrameRate: Int,
    @JvmField val encodeFrameRate: Int,
    @JvmField val iFrameInterval: Int,
    @JvmField val bitrate: Int
) {
    /** Fields a-j hold the config's values in constructor order. */
    class Builder {
        @JvmField var a: String? = null
        @JvmField var b: Int? = null
        @JvmField var c: Timebase? = null
        @JvmField var d: Size? = null
        @JvmField var e: Int? = null
        @JvmField var f: VideoConfigs.DataSpace? = null
        @JvmField var g: Int? = null
        @JvmField var h: Int? = null
        @JvmField var i: Int? = null
        @JvmField var j: Int? = null

        /** The config; throws naming every unset value. */
        fun a(): Any {
            val values = listOf(
                "mimeType" to a, "profile" to b, "inputTimebase" to c, "resolution" to d, "colorFormat" to e,
                "dataSpace" to f, "captureFrameRate" to g, "encodeFrameRate" to h, "IFrameInterval" to i, "bitrate" to j
            )
            val missing = values.filter { it.second == null }.joinToString("") { " " + it.first }
            check(missing.isEmpty()) { "Missing required properties:$missing" }
            return d_2(a!!, b!!, c!!, d!!, e!!, f!!, g!!, h!!, i!!, j!!)
        }
    }

    companion object {
        /** A builder preset with the surface color format and a 1-second key-frame interval. */
        @JvmStatic
        fun d(): Builder = Builder().apply {
            e = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            i = 1
        }
    }
}
