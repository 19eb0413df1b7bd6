package persistence

/** A handler whose [mode] selects its role; 9 is the per-entry keyset handler. */
class Callback(@JvmField val mode: Int)
