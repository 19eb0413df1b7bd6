// Stand-in for the transport runtime's job service, started by the OS for scheduled uploads.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

/**
 * This stub's job does no upload work and never calls jobFinished.
 */
class JobInfoSchedulerService : JobService() {
    /** The job goes on until jobFinished is called. */
    override fun onStartJob(params: JobParameters) = true

    override fun onStopJob(params: JobParameters) = true
}
