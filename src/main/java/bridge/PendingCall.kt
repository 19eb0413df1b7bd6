/*
 * Wraps a platform-channel call so its result callback can be invoked later.
 */
package bridge

/** A platform-channel call waiting for its [result]. */
class PendingCall(@JvmField val result: Result) {
    fun interface Result {
        fun success(value: Any?)
    }
}
