package scheduling

/** Schedules uploads of stored events. */
interface UploadScheduler
