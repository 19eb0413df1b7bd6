package persistence

/** The event scheduler's name for the [EventStore]. */
typealias EventStorage = EventStore
