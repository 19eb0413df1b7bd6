/*
 * Gives PendingIntent.FLAG_MUTABLE on SDK 31 and later, and no flags on earlier versions.
 */
package unnamed

import android.app.PendingIntent
import android.os.Build

/** Variant 1: PendingIntent flags that let the chooser fill in the chosen component (mutable on SDK 31+). */
class FlagsInitializer(variant: Int) : () -> Int {
    override fun invoke() = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
}
