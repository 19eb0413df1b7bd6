// Stand-in for CameraX's image reader proxy and its image-available listener.
package androidx.camera.core.impl

import android.view.Surface
import java.util.concurrent.Executor

interface d0_2 {
    val surface: Surface?

    fun A(listener: c0_2, executor: Executor)

    fun close()
}

fun interface c0_2 {
    fun c(reader: d0_2)
}

/** A camera capture callback. */
interface o_2
