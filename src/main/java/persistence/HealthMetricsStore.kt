package persistence

/** Client health metrics. */
interface HealthMetricsStore
