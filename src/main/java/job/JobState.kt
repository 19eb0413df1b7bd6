/*
 * Two job states; only RUNNING counts as active, so a FINISHED job no longer blocks dispatch to
 * its slot.
 */
package job

enum class JobState {
    RUNNING,
    FINISHED;

    fun isActive() = this == RUNNING
}
