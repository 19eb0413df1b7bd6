// Stand-in for the dependency-injection factory contract: get() gives the built object.
package com.google.android.datatransport.runtime.dagger.internal

interface b_2<T> {
    fun get(): T
}
