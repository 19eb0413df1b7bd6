package keysets

/** Describes the keys to generate. */
class KeyTemplate(@JvmField val parameters: KeyParameters?)
