/*
 * Throws IllegalStateException unless called on the main looper's thread, and writes debug-level
 * log lines.
 */
package common

import android.os.Looper
import android.util.Log

object Checks {
    @JvmStatic
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
