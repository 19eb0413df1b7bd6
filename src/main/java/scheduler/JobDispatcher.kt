/*
 * Keeps sets of pending and active slots, a FIFO queue of waiting entries and an index by id.
 * dispatch takes entries from the head of the queue and records each in byId before a DispatchTask
 * assigns it.
 */
package scheduler

import app.task.DispatchTask
import job.JobEntry
import job.JobSlot
import java.util.ArrayDeque

/** Hands waiting job entries to execution slots. */
class JobDispatcher {
    @JvmField val pending = HashSet<JobSlot>()
    @JvmField val active = HashSet<JobSlot>()
    @JvmField val byId = HashMap<Any?, Any?>()
    @JvmField val waiting = ArrayDeque<JobEntry>()

    /** Assigns the next waiting entry, if any, to [slot] unless its current entry's handle is active. */
    fun dispatch(slot: JobSlot) {
        // A slot with no entry, no handle or a FINISHED handle is free; only a RUNNING handle
        // blocks it.
        if (slot.current?.handle?.state?.isActive() == true) return
        val next = waiting.poll() ?: return
        // An id seen before overwrites the earlier entry in byId.
        byId[next.id()] = next
        DispatchTask(4, slot, next).run()
    }
}
