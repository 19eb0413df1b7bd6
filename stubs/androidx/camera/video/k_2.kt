// Stand-in for CameraX's video spec: the frame-rate and bitrate ranges a recording may use.
package androidx.camera.video

import android.util.Range

/** Frame-rate range [frameRate] and bitrate range [c]. */
class k_2(@JvmField val frameRate: Range<Int>, @JvmField val c: Range<Int>)
