/*
 * Wraps one size listener; DispatchTask kind 6, going through VideoEventBridge, passes the new
 * size to it.
 */
package video

import androidx.media3.common.Z_2

class VideoOutputHost(@JvmField val listener: Listener) {
    fun interface Listener {
        fun onVideoSizeChanged(videoSize: Z_2)
    }
}
