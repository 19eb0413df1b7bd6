/*
 * Wraps the videoSize value as an event; data-class equality and hashing follow that value.
 */
package events

import androidx.media3.common.Z_2

data class VideoSizeEvent(val videoSize: Z_2)
