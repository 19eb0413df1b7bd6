// Stand-in for CameraX's encoder video profile.
package androidx.camera.core.impl

/** Bitrate [c], frame rate [d], width [e], height [f], codec profile [g] and bit depth [h]. */
class i(
    @JvmField val c: Int,
    @JvmField val d: Int,
    @JvmField val e: Int,
    @JvmField val f: Int,
    @JvmField val g: Int,
    @JvmField val h: Int
)
