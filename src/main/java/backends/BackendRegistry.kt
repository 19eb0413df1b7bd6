package backends

/** Looks up a backend by name. */
interface BackendRegistry
