package inject

/** A [Provider] of any instance. */
typealias InstanceProvider = Provider<Any?>
