/*
 * Holds a job's mutable state, which JobDispatcher reads to decide whether a slot is busy.
 */
package job

class JobHandle(@JvmField var state: JobState)
