/*
 * A lambda-friendly consumer of one value; DispatchTask kind 2 hands its payload to it.
 */
package util

fun interface ValueSink<T> {
    fun accept(value: T)
}
