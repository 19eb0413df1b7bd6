// Stand-in for dagger's Factory.
package com.google.android.datatransport.runtime.dagger.internal

interface Factory<T> {
    fun get(): T
}
