/*
 * Keeps only the application context, so an Activity passed in is not retained.
 */
package providers

import android.content.Context

/** Supplies the application Context. */
class ContextProvider(context: Context) {
    @JvmField
    val value: Context = context.applicationContext
}
