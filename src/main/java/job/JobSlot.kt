/*
 * JobDispatcher skips a slot whose current entry's handle is still RUNNING.
 */
package job

/** An execution slot holding its [current] job; [onAssigned] runs after a job is assigned. */
class JobSlot(@JvmField val onAssigned: Runnable) {
    @JvmField var current: JobEntry? = null
}
