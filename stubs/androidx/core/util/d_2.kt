// Stand-in for androidx's Supplier: get() gives a value.
package androidx.core.util

interface d_2<T> {
    fun get(): T
}
