/*
 * idStrategy starts null and isPrimary false until a caller sets them.
 */
package keysets

/** One key to add to a new keyset. */
class KeysetEntry(@JvmField val parameters: KeyParameters) {
    @JvmField
    var idStrategy: IdStrategy? = null

    @JvmField
    var isPrimary = false
}
