/*
 * Reads the holder's keyset and master key once at construction; a keyset of another type throws
 * ClassCastException, and masterKey stays null when the holder has none.
 */
package keystore

import app.keyset.EncoderSegmentHolder
import keysets.KeysetData

/** The keyset a holder read or generated, and the keystore master key obtained, if any. */
class KeysetManager(holder: EncoderSegmentHolder) {
    @JvmField
    val keyset = holder.keysetHandle as KeysetData

    @JvmField
    val masterKey = holder.masterKey as Aead?

    companion object {
        /** Held while a keyset is read, or generated and stored. */
        @JvmField
        val LOCK = Any()
    }
}
