/*
 * Answers a pending share call at most once. Assigning a non-null callback clears isCalledBack.
 * onActivityResult for REQUEST_CODE answers only if it can switch that flag from false to true,
 * and then drops the callback.
 */
package sharing

import android.content.Intent
import bridge.PendingCall
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import java.util.concurrent.atomic.AtomicBoolean

/** Holds the pending share call and answers it once, with the app the user chose. */
class ShareResultManager {
    @JvmField
    val isCalledBack = AtomicBoolean(true)

    /** Setting a new pending call makes it answerable again. */
    var callback: PendingCall.Result? = null
        set(value) {
            if (value != null) isCalledBack.set(false)
            field = value
        }

    /** Answers the pending call for the share sheet's request code; true when the result was ours. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) return false
        // compareAndSet turns a second result for the same call into a no-op, but the request code
        // is still reported as handled.
        if (isCalledBack.compareAndSet(false, true)) {
            callback?.success(SharePlusPendingIntent.result)
            callback = null
        }
        return true
    }

    companion object {
        const val REQUEST_CODE = 22643
    }
}
