// Stand-in for CameraX's executors and capture-callback combiner.
package kotlin.reflect

import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Classes of the kotlin package are loaded once by the host JVM, not per app (nor per test
 * sandbox), so this object names no Android or project type: it reaches them through the
 * calling thread's class loader and the objects it is handed.
 */
object v_2 {
    private val io: Executor = Executors.newCachedThreadPool()

    /** Shared background pool for IO. */
    @JvmStatic
    fun p(): Executor = io

    /** A callback of the interfaces of [first] and [second] that forwards every call to both. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> g(first: T, second: T): T {
        val interfaces = (first.javaClass.interfaces + second.javaClass.interfaces).distinct().toTypedArray()
        // Each call reaches second before first and returns first's result; CameraX's combo
        // callback calls its callbacks in the order given.
        return Proxy.newProxyInstance(first.javaClass.classLoader, interfaces) { _, method, args ->
            method.invoke(second, *args.orEmpty())
            method.invoke(first, *args.orEmpty())
        } as T
    }

    /** Posts to a Handler of the main Looper. */
    @JvmStatic
    fun s(): Executor {
        val loader = Thread.currentThread().contextClassLoader!!
        val looper = loader.loadClass("android.os.Looper")
        val handlerClass = loader.loadClass("android.os.Handler")
        val handler = handlerClass.getConstructor(looper).newInstance(looper.getMethod("getMainLooper").invoke(null))
        val post = handlerClass.getMethod("post", Runnable::class.java)
        return Executor { post.invoke(handler, it) }
    }
}
