package scheduling

import android.content.Context
import backends.BackendRegistry
import persistence.EventStore
import persistence.HealthMetricsStore
import synchronization.SynchronizationGuard
import time.TimeSource
import java.util.concurrent.Executor

/** Sends the stored events through their backends. */
class Uploader(
    @JvmField val context: Context?,
    @JvmField val backendRegistry: BackendRegistry?,
    @JvmField val eventStore: EventStore?,
    @JvmField val workScheduler: WorkScheduler?,
    @JvmField val executor: Executor?,
    @JvmField val guard: SynchronizationGuard?,
    @JvmField val clock: TimeSource,
    @JvmField val uptimeClock: TimeSource,
    @JvmField val metricsStore: HealthMetricsStore?
)
