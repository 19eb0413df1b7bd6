// Stand-in for androidx.lifecycle's mediator source and serial executor.
package androidx.lifecycle

import java.util.Queue
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Hands the values of [a] to [b]. */
class S_2<V>(@JvmField val a: U_2<V>, @JvmField val b: V_2<in V>) : V_2<V> {
    /**
     * Forwards every value; MediatorLiveData's source skips one whose version it already passed
     * on.
     */
    override fun onChanged(value: V) = b.onChanged(value)
}

/** Runs the runnables queued in [d] one at a time, in order, on [executor]. */
class j_2(private val executor: Executor, capacity: Int) {
    @JvmField val d: Queue<Runnable> = ArrayBlockingQueue(capacity)
    private val draining = AtomicBoolean()

    /** Drains [d] unless a drain is already under way. */
    fun a() {
        if (!draining.compareAndSet(false, true)) return
        executor.execute {
            try {
                while (true) (d.poll() ?: break).run()
            } finally {
                draining.set(false)
                if (d.isNotEmpty()) a()
            }
        }
    }
}
