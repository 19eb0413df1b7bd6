// Stand-in for CameraX's audio spec.
package androidx.camera.video

import android.util.Range

data class a_2(
    val bitrate: Range<Int>,
    val sourceFormat: Int?,
    val source: Int?,
    val sampleRate: Range<Int>,
    val channelCount: Int?,
)
