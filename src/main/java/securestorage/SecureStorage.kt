/*
 * Holds the preferences, current cipher and cipher factory of the secure store, and re-encrypts
 * plaintext entries into a preferences file. migrateEncryptedPreferences passes every entry of the
 * source store to reEncryptAll with the storage's current cipher. reEncryptAll writes each value
 * under its original key as the Base64 text of the cipher's output, and commits all of them in one
 * edit.
 */
package securestorage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.it_nomads.fluttersecurestorage.crypto.b_2

/** Secure storage: [preferences] hold values encrypted with [storageCipher], Base64-encoded. */
class SecureStorage(
    @JvmField val context: Context,
    @JvmField var preferences: SharedPreferences,
    @JvmField var storageCipher: StorageCipher,
    @JvmField val cipherFactory: StorageCipher.Factory = StorageCipher.Factory(),
) {
    companion object {
        /** Re-encrypts every entry of the encrypted store with [storage]'s cipher into [target]. */
        @JvmStatic
        fun migrateEncryptedPreferences(storage: SecureStorage, source: b_2, target: SharedPreferences) =
            reEncryptAll(source.all, target, storage.storageCipher)

        /** Encrypts each plaintext value with [cipher] and commits it to [target]. */
        @JvmStatic
        fun reEncryptAll(values: Map<*, *>, target: SharedPreferences, cipher: StorageCipher) {
            val editor = target.edit()
            for ((key, value) in values) {
                // A null value becomes the text "null" through toString before encryption; a
                // non-String key throws ClassCastException before anything is committed.
                editor.putString(key as String, Base64.encodeToString(cipher.encrypt(value.toString().toByteArray()), Base64.NO_WRAP))
            }
            // commit writes synchronously and returns false on failure, which check turns into an
            // IllegalStateException.
            check(editor.commit()) { "Failed to write re-encrypted values" }
        }
    }
}
