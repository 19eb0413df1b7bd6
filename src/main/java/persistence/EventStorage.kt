package persistence

/** Persistent event store. */
interface EventStorage
