// Stand-in for AndroidX core's Preconditions.
package androidx.core.util

object Preconditions {
    @JvmStatic
    fun checkState(expression: Boolean, message: String) {
        check(expression) { message }
    }
}
