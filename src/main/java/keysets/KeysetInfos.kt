/*
 * Builds a keyset's metadata summary with keys in the keyset's own order;
 * EncryptedKeyset.setKeysetInfo stores such a summary beside the ciphertext.
 */
package keysets

import com.google.crypto.tink.proto.KeysetInfo
import proto.Keyset

object KeysetInfos {
    /** The primary id and each key's type URL, status, id and prefix, without key material. */
    @JvmStatic
    fun create(keyset: Keyset): KeysetInfo = KeysetInfo.newBuilder()
        .setPrimaryKeyId(keyset.proto.primaryKeyId)
        .addAllKeyInfo(keyset.proto.keyList.map {
            KeysetInfo.KeyInfo.newBuilder().setTypeUrl(it.keyData.typeUrl).setStatus(it.status)
                .setKeyId(it.keyId).setOutputPrefixType(it.outputPrefixType).build()
        })
        .build()
}
