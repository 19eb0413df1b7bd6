// Stand-in for CameraX's audio settings.
package androidx.camera.video.internal.audio

data class l_2(
    val audioSource: Int,
    val captureSampleRate: Int,
    val encodeSampleRate: Int,
    val channelCount: Int,
    val audioFormat: Int,
)
