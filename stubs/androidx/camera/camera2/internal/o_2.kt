// Stand-in for CameraX's Camera2 parts: the camera factory, a camera and a LiveData-backed observable.
package androidx.camera.camera2.internal

import androidx.camera.core.impl.i0_2
import androidx.lifecycle.U_2
import cameras.CameraRegistry

/** Camera factory: its registry [b] and camera-manager side [j]. */
class o_2(@JvmField val b: CameraRegistry, @JvmField val j: Manager) {
    class Manager {
        @JvmField var released = false

        /** Releases the camera-manager side. */
        fun d() {
            released = true
        }
    }
}

/** A camera owning its state holder [t]. */
class d0_2(@JvmField val t: Any?)

/** An observable whose latest result is the value of [c]. */
class a1_2 {
    @JvmField val c = U_2<i0_2>()
}
