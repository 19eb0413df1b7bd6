/*
 * Writes warning-level lines to the Android log under a given tag.
 */
package common

import android.util.Log

object LogHelper {
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
