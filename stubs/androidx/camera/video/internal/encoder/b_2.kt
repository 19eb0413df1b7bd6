// Stand-in for CameraX's audio encoder config.
package androidx.camera.video.internal.encoder

import androidx.camera.core.impl.Timebase

/**
 * Unlike CameraX's audio encoder config, this stub accepts null values without checking them.
 */
class b_2(
    @JvmField val mimeType: String?,
    @JvmField val profile: Int,
    @JvmField val inputTimebase: Timebase?,
    @JvmField val bitrate: Int?,
    @JvmField val captureSampleRate: Int?,
    @JvmField val encodeSampleRate: Int?,
    @JvmField val channelCount: Int?
)
