// Stand-in for Tink's encrypted keyset reader: decrypts an EncryptedKeyset into a keyset handle.
package androidx.camera.core.impl.utils

import com.google.common.reflect.w_2
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import keysets.KeysetData
import keystore.Aead
import proto.Keyset
import java.io.ByteArrayInputStream

object q {
    /** Reads the EncryptedKeyset from [reader] and decrypts it with [aead] and [associatedData]. */
    @JvmStatic
    fun M(reader: KeysetData, aead: Aead?, associatedData: ByteArray): w_2 {
        val encrypted = reader.readEncrypted()
        val keysetBytes = aead!!.decrypt(encrypted.encryptedKeyset.toByteArray(), associatedData)
        return w_2.s(Keyset.parseFrom(ByteArrayInputStream(keysetBytes), ExtensionRegistryLite.getEmptyRegistry()))
    }
}
