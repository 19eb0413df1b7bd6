// Stand-in for the share plugin's receiver that records the app chosen in the share sheet.
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class SharePlusPendingIntent : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        result = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)?.flattenToString() ?: ""
    }

    companion object {
        /** Flattened component of the last chosen app. */
        @JvmField
        var result = ""
    }
}
