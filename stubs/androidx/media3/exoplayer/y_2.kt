// Stand-in for media3's player parts: player state, playback info, playlist timeline, messages.
package androidx.media3.exoplayer

import androidx.media3.common.L_2
import androidx.media3.common.N_2
import androidx.media3.common.n_2
import events.EventCollector
import source.PeriodKey

/** The player: playback info [e0], playlist items [q], pending acks [F], pending discontinuity [G]/[H]. */
class y_2(@JvmField var e0: W_2, @JvmField val q: List<x_2>) {
    @JvmField var F = 0
    @JvmField var G = 0
    @JvmField var H = false
    @JvmField var f0 = 0
    @JvmField var g0 = 0L
    @JvmField val p = L_2()
    @JvmField var c0: androidx.media3.common.Z_2? = null
    @JvmField var O: n_2? = null
    @JvmField val n = Listeners()
    @JvmField val t = EventCollector()

    /** Applies [info] and, when [positionDiscontinuity], reports it to the listeners as event 11. */
    fun Y(
        info: W_2,
        timelineChangeReason: Int,
        positionDiscontinuity: Boolean,
        discontinuityReason: Int,
        positionUs: Long,
        mediaItemTransitionReason: Int,
    ) {
        // Only the info and a discontinuity apply here; ExoPlayer also reports timeline and media
        // item changes, so those reasons go unused.
        e0 = info
        if (positionDiscontinuity) n.e(11, Discontinuity(discontinuityReason, positionUs))
    }

    data class Discontinuity(val reason: Int, val positionUs: Long)

    fun interface Listener {
        fun onEvent(eventFlag: Int, event: Any)
    }

    class Listeners {
        @JvmField val listeners = ArrayList<Listener>()

        fun e(eventFlag: Int, event: Any) {
            for (listener in listeners) listener.onEvent(eventFlag, event)
        }
    }
}

/** Playback info: timeline [a], period [b], discontinuity start [d] and position [s] (µs). */
class W_2(@JvmField val a: N_2, @JvmField val b: PeriodKey, @JvmField val d: Long, @JvmField val s: Long)

/** A playlist timeline concatenating the timelines [h] of its items. */
class a0_2(@JvmField val h: Array<N_2>) : N_2(h.fold(emptyMap()) { all, child -> all + child.periodPositions })

/** A playlist item; [b] is its current timeline. */
class x_2(@JvmField var b: N_2)

/** The player's component listener. */
class v_2(@JvmField val a: y_2)

/** Decoder counters. */
class f_2

/** A decoder reuse evaluation. */
class g_2

/** The playback-thread side of the player. */
class E_2

class ExoPlaybackException(message: String) : Exception(message)

/** A message for target [a]: type [c], payload [d]. */
class Z_2(@JvmField val a: Target, @JvmField val c: Int, @JvmField val d: Any?) {
    @Volatile @JvmField var isDelivered = false
    @Volatile @JvmField var isProcessed = false

    fun a(processed: Boolean) {
        // Here the argument sets processed and delivered is always set; media3 takes it as
        // delivered, always marks processed and wakes waiting threads.
        isProcessed = processed
        isDelivered = true
    }

    fun interface Target {
        fun d(messageType: Int, payload: Any?)
    }
}
