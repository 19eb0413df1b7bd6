package events

/** An analytics event of the given variant. */
data class EventAction(val variant: Int)
