package keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** Android Keystore client: AES-GCM master keys named by "android-keystore://<alias>" URIs. */
class KeystoreKeys {
    /** An Aead with the master key of [keyUri]; ciphertexts are the 12-byte IV then the sealed data. */
    fun getAead(keyUri: String?): Aead {
        val key = keyStore().getKey(alias(keyUri), null) as SecretKey?
            ?: throw InvalidKeyException("no master key $keyUri")
        return object : Aead {
            override fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray {
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(Cipher.ENCRYPT_MODE, key)
                cipher.updateAAD(associatedData)
                // In encrypt mode the Keystore picks a random IV during init, and doFinal appends
                // the 16-byte tag; for example, 100 plaintext bytes give 12 + 100 + 16 = 128
                // output bytes.
                return cipher.iv + cipher.doFinal(plaintext)
            }

            override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray): ByteArray {
                // Input shorter than IV plus tag (28 bytes) cannot be valid and is rejected before
                // any cipher is created.
                if (ciphertext.size < IV_SIZE + TAG_SIZE) throw GeneralSecurityException("ciphertext too short")
                val cipher = Cipher.getInstance(TRANSFORMATION)
                // The tag length is given in bits (16 × 8 = 128), and the IV is taken from the
                // first 12 bytes.
                cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_SIZE * 8, ciphertext, 0, IV_SIZE))
                cipher.updateAAD(associatedData)
                // A wrong key, a wrong tag or different associated data makes doFinal throw
                // AEADBadTagException.
                return cipher.doFinal(ciphertext, IV_SIZE, ciphertext.size - IV_SIZE)
            }
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_SIZE = 16

        /** Creates a 256-bit AES-GCM master key for [keyUri] unless it exists; true if created. */
        @JvmStatic
        fun generateIfAbsent(keyUri: String?): Boolean {
            val alias = alias(keyUri)
            // An existing key is never replaced, so data sealed under it stays decryptable.
            if (keyStore().containsAlias(alias)) return false
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(256)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            generator.generateKey()
            return true
        }

        /**
         * An AndroidKeyStore instance must be loaded, with a null parameter, before it can be
         * queried.
         */
        private fun keyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        /**
         * substringAfter returns the whole string when the prefix is missing, so a bare alias also
         * works; a null URI throws NullPointerException.
         */
        private fun alias(keyUri: String?): String = keyUri!!.substringAfter("android-keystore://")
    }
}
