package playback

/** An update from the playback thread: acknowledged operations, a discontinuity, the new playback info. */
class PlaybackUpdate(
    @JvmField val operationAcks: Int,
    @JvmField val hasDiscontinuity: Boolean,
    @JvmField val discontinuityReason: Int,
    @JvmField val playbackInfo: Any,
)
