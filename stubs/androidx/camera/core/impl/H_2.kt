// Stand-in for CameraX's observables: state observer, result, constant, observers, camera tracker.
package androidx.camera.core.impl

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.V_2
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.atomic.AtomicReference

/** Keeps the latest camera state. */
class C_2 : V_2<Any?> {
    @JvmField var state: Any? = null

    override fun onChanged(value: Any?) {
        state = value
    }
}

/** Cameras [c] still releasing; the deinit future [d] completes through [e] once the last one left. */
class H_2 {
    @JvmField val a = Any()
    @JvmField val c = LinkedHashSet<B_2>()

    // Platform type: the caller dereferences e and also sets it to null.
    @JvmField var e = AtomicReference<CallbackToFutureAdapter.Completer<Any?>>().get()
    @JvmField var d: ListenableFuture<Any?>? = CallbackToFutureAdapter.getFuture { e = it; "deinit" }
}

/** A constant observable; [a] holds its value. */
class O_2(value: Any?) {
    @JvmField val a = Constant(value)

    class Constant(@JvmField val c: Any?)
}

/** Variant 1 hands every value on to [observer]. */
class h0_2(private val observer: V_2<Any?>, private val variant: Int) : V_2<Any?> {
    override fun onChanged(value: Any?) {
        if (variant == 1) observer.onChanged(value)
    }
}

/** A result holding value [a]. */
class i0_2(@JvmField val a: Any?)

interface l0_2 {
    fun a(value: Any?)

    fun onError(error: Throwable)
}
