package backends

/** The event scheduler's name for the [BackendRegistry]. */
typealias BackendLookup = BackendRegistry
