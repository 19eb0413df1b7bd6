// Stand-in for the legacy encrypted SharedPreferences: values AES/GCM-encrypted in a backing store.
package com.it_nomads.fluttersecurestorage.crypto

import android.content.SharedPreferences
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** String values are stored encrypted under [key]; reads decrypt them. */
class b_2(private val backing: SharedPreferences, private val key: SecretKey) : SharedPreferences by backing {
    /**
     * Only string values are encrypted here and names stay plain; EncryptedSharedPreferences also
     * encrypts names and values of every type.
     */
    override fun getAll(): Map<String, *> = backing.all.mapValues { (_, value) -> (value as? String)?.let(::decrypt) ?: value }

    override fun getString(name: String?, default: String?): String? = backing.getString(name, null)?.let(::decrypt) ?: default

    override fun edit(): SharedPreferences.Editor = Editor(backing.edit())

    private inner class Editor(private val inner: SharedPreferences.Editor) : SharedPreferences.Editor by inner {
        override fun putString(name: String?, value: String?) = apply {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            inner.putString(name, value?.let { Base64.encodeToString(cipher.iv + cipher.doFinal(it.toByteArray()), Base64.NO_WRAP) })
        }
    }

    private fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
    }
}
