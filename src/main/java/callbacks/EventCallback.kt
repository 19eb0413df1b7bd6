package callbacks

import androidx.media3.exoplayer.f_2
import events.EventStamp

/** An analytics event of the given variant carrying a stamp and decoder counters. */
data class EventCallback(val stamp: EventStamp, val counters: f_2, val variant: Int)
