// Stand-in for CameraX's dynamic range: an encoding and its bit depth.
package androidx.camera.core

data class E_2(@JvmField val a: Int, @JvmField val b: Int)
