package scheduler

import backends.BackendLookup
import persistence.EventStorage
import scheduling.UploadScheduler
import synchronization.SyncGuard
import java.util.concurrent.Executor

/** Schedules events on [executor] through the backends, the store, the guard and the upload scheduler. */
class EventScheduler(
    @JvmField val executor: Executor,
    @JvmField val backends: BackendLookup,
    @JvmField val uploadScheduler: UploadScheduler,
    @JvmField val storage: EventStorage,
    @JvmField val guard: SyncGuard,
)
