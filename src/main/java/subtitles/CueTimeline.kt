/*
 * Maps a time to the index of the next event, an index to its event time, and a time to its active
 * cues.
 */
package subtitles

/** Subtitle timeline: sorted unique event times and the cues active at a time. */
interface CueTimeline {
    fun getNextEventTimeIndex(timeUs: Long): Int

    fun getEventTime(index: Int): Long

    fun getEventTimeCount(): Int

    fun getCues(timeUs: Long): List<Any?>
}
