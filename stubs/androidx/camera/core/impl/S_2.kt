// Stand-in for CameraX's deferrable surface: a use count, a closed flag and a termination future.
package androidx.camera.core.impl

import android.util.Log
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.atomic.AtomicInteger

open class S_2 {
    @JvmField
    val a_3 = Any()

    /** Use count. */
    @JvmField
    var b = 0

    /** Closed. */
    @JvmField
    var c = false

    /** Completes once the surface is closed and no longer used. */
    @JvmField
    val e: SettableFuture<Void?> = SettableFuture.create()

    init {
        n.incrementAndGet()
        m.incrementAndGet()
    }

    fun a() {
        synchronized(a_3) {
            if (!c) {
                c = true
                if (b == 0) e.set(null)
            }
        }
    }

    fun e(live: Int, total: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$live]($this)")
    }

    companion object {
        /** Surfaces not yet terminated. */
        @JvmField
        val n = AtomicInteger()

        /** Surfaces created. */
        @JvmField
        val m = AtomicInteger()
    }
}
