package scheduling

/** Schedules upload jobs. */
interface WorkScheduler
