// Stand-in for media3's common values: video size, format, timeline and period.
package androidx.media3.common

/** A video size. */
class Z_2

/** A media format. */
class n_2

/** A timeline: the uids of its periods with each period's position in its window (µs). */
open class N_2(@JvmField val periodPositions: Map<Any?, Long>) {
    /** Whether the timeline has no periods. */
    fun p(): Boolean = periodPositions.isEmpty()

    /** Fills [period] with the period of [uid] and returns it. */
    fun g(uid: Any?, period: L_2): L_2 {
        // Only the window position is filled here; media3 fills the period's other fields too.
        period.e = periodPositions.getValue(uid)
        return period
    }
}

/** A period: [e] is its position in its window (µs). */
class L_2 {
    @JvmField
    var e = 0L
}
