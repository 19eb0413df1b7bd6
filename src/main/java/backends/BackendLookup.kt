package backends

/** Looks up transport backends by name. */
interface BackendLookup
