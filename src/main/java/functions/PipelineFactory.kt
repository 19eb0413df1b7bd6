/*
 * Single-method interface, so a lambda can supply the pipeline for each track type and segment
 * index.
 */
package functions

import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.internal.pipeline.e_2

/** Builds the pipeline of segment [index] of [type] from the track's status and output format. */
fun interface PipelineFactory {
    fun invoke(type: TrackType, index: Int, status: Any?, outputFormat: Any?): e_2
}
