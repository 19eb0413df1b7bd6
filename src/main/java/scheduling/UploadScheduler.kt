package scheduling

/** The event scheduler's name for the [WorkScheduler]. */
typealias UploadScheduler = WorkScheduler
