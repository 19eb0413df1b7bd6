/*
 * Logs an error with its throwable at ERROR priority, and throws an IllegalStateException with no
 * message when a check is false.
 */
package util

import android.util.Log

object Diagnostics {
    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }

    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}
