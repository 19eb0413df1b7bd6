/*
 * A lambda-friendly receiver of one DataItem; DispatchTask kind 3 hands its payload to it.
 */
package source

import data.DataItem

fun interface SourceReceiver {
    fun receive(item: DataItem)
}
