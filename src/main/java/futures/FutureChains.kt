/*
 * Static wrappers over Guava Futures: a view that isolates cancellation, an asynchronous
 * transform, and a completion callback run on a given executor.
 */
package futures

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

object FutureChains {
    /** A view of [future] whose cancellation does not reach [future]. */
    @JvmStatic
    fun <V> nonCancellable(future: ListenableFuture<V>): ListenableFuture<V> = Futures.nonCancellationPropagating(future)

    /**
     * The function runs on executor only after input succeeds; a failure or cancellation of input
     * passes to the returned future without calling the function.
     */
    @JvmStatic
    fun <I, O> transformAsync(input: ListenableFuture<I>, function: AsyncFunction<in I, out O>, executor: Executor): ListenableFuture<O> =
        Futures.transformAsync(input, function, executor)

    @JvmStatic
    fun <V> addCallback(future: ListenableFuture<V>, callback: FutureCallback<in V>, executor: Executor) =
        Futures.addCallback(future, callback, executor)
}
