// Stand-in for androidx.lifecycle's LiveData and Observer: a value whose changes reach the observers.
package androidx.lifecycle

fun interface V_2<T> {
    fun onChanged(value: T)
}

open class U_2<T> {
    private val observers = LinkedHashSet<V_2<in T>>()
    private var version = 0

    var value: T? = null
        set(value) {
            // Any thread may set it in this stub; LiveData's setValue throws off the main thread.
            field = value
            version++
            for (observer in observers.toList()) {
                @Suppress("UNCHECKED_CAST")
                observer.onChanged(value as T)
            }
        }

    fun observeForever(observer: V_2<in T>) {
        if (!observers.add(observer)) return
        val seen = version
        if (observers.size == 1) onActive()
        // A value set during onActive() has already reached the new observer.
        @Suppress("UNCHECKED_CAST")
        if (version > 0 && version == seen) observer.onChanged(value as T)
    }

    fun removeObserver(observer: V_2<in T>) {
        if (observers.remove(observer) && observers.isEmpty()) onInactive()
    }

    fun hasActiveObservers(): Boolean = observers.isNotEmpty()

    protected open fun onActive() {}

    protected open fun onInactive() {}
}
