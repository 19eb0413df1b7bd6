/*
 * A segment selects a source's track before building its pipeline and releases that track once the
 * segment ends.
 */
package sources

import com.otaliastudios.transcoder.common.TrackType

/** A media source whose tracks are selected for reading and released. */
interface TrackSource {
    fun selectTrack(type: TrackType)

    fun releaseTrack(type: TrackType)
}
