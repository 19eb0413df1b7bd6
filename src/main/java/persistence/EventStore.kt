package persistence

/** The persisted queue of events to send. */
interface EventStore
