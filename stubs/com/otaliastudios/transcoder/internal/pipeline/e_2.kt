// Stand-in for the transcoder's pipeline: an ordered chain of steps and its end-of-stream state.
package com.otaliastudios.transcoder.internal.pipeline

/** A step (reader, decoder, transform, encoder or writer). */
interface n_2 {
    /** True once this step has passed on its last data. */
    val endOfStream: Boolean

    /** Frees the step's codec and resources. */
    fun release()
}

/** The steps [a] from reader to writer; data still flows until the last step reached end of stream. */
class e_2(@JvmField val a: List<n_2>) {
    fun canAdvance(): Boolean = !a.last().endOfStream
}
