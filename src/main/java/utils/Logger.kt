/*
 * Writes through Log.println under one tag. A message is printed only when the logger is not muted
 * and its priority reaches minPriority, so a minimum of INFO drops verbose messages but keeps info
 * ones.
 */
package utils

import android.util.Log

/** Logs under [tag] the messages of priority [minPriority] and up, unless [muted]. */
class Logger(private val tag: String, private val minPriority: Int, private val muted: Boolean) {
    fun verbose(message: String) = log(Log.VERBOSE, message)

    fun info(message: String) = log(Log.INFO, message)

    private fun log(priority: Int, message: String) {
        if (!muted && priority >= minPriority) Log.println(priority, tag, message)
    }
}
