// Stand-in for CameraX's safe-close image reader: closes the wrapped reader once.
package androidx.camera.core

import androidx.camera.core.impl.d0_2

class A0_2(private val reader: d0_2) {
    var closed = false
        private set

    @Synchronized
    fun a() {
        if (!closed) {
            closed = true
            reader.close()
        }
    }
}
