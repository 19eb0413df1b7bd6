package keysets

/** How a new key gets its id. */
enum class IdStrategy { RANDOM }
