/*
 * Wraps one already initialised Cipher. encrypt puts the cipher's IV, if it has one, in front of
 * doFinal's output, and the factory does nothing but wrap the Cipher it is given.
 */
package securestorage

import android.content.Context
import javax.crypto.Cipher

/** Encrypts values with an initialised [cipher]; the output is the cipher's IV followed by the ciphertext. */
class StorageCipher(private val cipher: Cipher) {
    fun encrypt(input: ByteArray): ByteArray = (cipher.iv ?: ByteArray(0)) + cipher.doFinal(input)

    /** Makes storage ciphers from authenticated Ciphers. */
    class Factory {
        fun createCipher(context: Context, cipher: Cipher) = StorageCipher(cipher)
    }
}
