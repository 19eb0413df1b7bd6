/*
 * Holds queued samples and the incoming format. reset always empties samples but clears the format
 * only when asked, as the HLS dispatch test shows.
 */
package stream

/** A sample queue: its [samples] and the format of the samples coming in. */
class QueueSlot {
    @JvmField val samples = ArrayList<Any>()
    @JvmField var upstreamFormat: Any? = null

    /** Discards all samples, and the upstream format when [resetUpstreamFormat]. */
    fun reset(resetUpstreamFormat: Boolean) {
        samples.clear()
        if (resetUpstreamFormat) upstreamFormat = null
    }
}
