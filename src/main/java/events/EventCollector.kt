/*
 * Stamps each event with the elapsed-realtime clock and the period that periodTracker currently
 * names, then passes it to every listener in registration order. Callers update readingPeriod
 * themselves; while it is null, stamps carry no period.
 */
package events

import android.os.SystemClock
import source.PeriodKey

/** Stamps analytics events and sends them to its [listeners]. */
class EventCollector {
    @JvmField val periodTracker = PeriodTracker()
    @JvmField val listeners = ArrayList<Listener>()

    /** A stamp for the period being read now. */
    fun latestStamp() = stampFor(periodTracker.readingPeriod)

    /**
     * elapsedRealtime counts since boot, including deep sleep, so stamps are unaffected by changes
     * to the wall clock.
     */
    fun stampFor(period: PeriodKey?) = EventStamp(SystemClock.elapsedRealtime(), period)

    fun send(stamp: EventStamp, eventId: Int, event: Any) {
        for (listener in listeners) listener.onEvent(stamp, eventId, event)
    }

    class PeriodTracker {
        @JvmField var readingPeriod: PeriodKey? = null
    }

    fun interface Listener {
        fun onEvent(stamp: EventStamp, eventId: Int, event: Any)
    }
}
