package synchronization

/** The event scheduler's name for the [SynchronizationGuard]. */
typealias SyncGuard = SynchronizationGuard
