// Stand-in for androidx.concurrent's completer: completes or fails its future.
package androidx.concurrent.futures

import com.google.common.util.concurrent.SettableFuture

class j_2<T> {
    @JvmField val future: SettableFuture<T> = SettableFuture.create()

    fun b(value: T) = future.set(value)

    fun d(error: Throwable) = future.setException(error)
}
