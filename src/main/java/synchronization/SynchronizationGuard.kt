package synchronization

/** Runs critical sections (database transactions). */
interface SynchronizationGuard
