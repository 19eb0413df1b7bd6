// Stand-in for CameraX's camera and its camera info, which holds the camera state LiveData.
package androidx.camera.core.impl

import androidx.lifecycle.U_2

open class B_2 {
    private val info = A_2()

    fun p(): A_2 = info
}

open class A_2 {
    private val state = U_2<Any?>()

    fun j(): U_2<Any?> = state
}
