// Stand-in for CameraX's camera system, its executor, and a surface provider with its request.
package androidx.camera.core

import android.os.HandlerThread
import androidx.camera.camera2.internal.o_2
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/** Camera system: factory [g], camera executor [d], scheduler thread [f]. */
class y_2(@JvmField val g: o_2, @JvmField val d: Executor, @JvmField val f: HandlerThread?)

/** Camera executor running tasks on [c]; [a] guards its shutdown. */
class q(@JvmField val c: ExecutorService) : Executor {
    @JvmField val a = Any()

    override fun execute(command: Runnable) = c.execute(command)
}

fun interface v0_2 {
    fun a(request: K0_2)
}

/** A surface request. */
class K0_2
