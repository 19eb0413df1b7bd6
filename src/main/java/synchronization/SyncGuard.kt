package synchronization

/** Runs critical sections against the event store. */
interface SyncGuard
