// Stand-in for the dependency-injection factory contract: get() gives the built object.
package com.google.android.datatransport.runtime.dagger.internal

typealias b_2<T> = Factory<T>
