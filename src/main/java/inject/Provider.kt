/*
 * Single-method interface, so any lambda returning T can serve as a provider.
 */
package inject

/** Provides a dependency. */
fun interface Provider<T> {
    fun get(): T
}
