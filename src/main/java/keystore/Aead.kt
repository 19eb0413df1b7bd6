/*
 * Decryption must receive the same associated data that was given to encryption, or it fails.
 */
package keystore

/** Authenticated encryption with associated data. */
interface Aead {
    fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray

    fun decrypt(ciphertext: ByteArray, associatedData: ByteArray): ByteArray
}
