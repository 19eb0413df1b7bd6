/*
 * Keeps an immutable proto in a var field. Each static setter rebuilds the proto through toBuilder
 * and replaces the field, which copies the message and keeps its other fields as they were.
 * newBuilder starts from the default, empty message, and toByteArray serializes whatever proto is
 * current.
 */
package proto

import com.google.crypto.tink.proto.KeysetInfo
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.F_2
import com.google.crypto.tink.proto.EncryptedKeyset as EncryptedKeysetProto

/** An encrypted keyset message: the ciphertext and the keyset info. */
class EncryptedKeyset(@JvmField var proto: EncryptedKeysetProto) {
    fun toByteArray(): ByteArray = proto.toByteArray()

    companion object {
        @JvmStatic
        fun newBuilder(): F_2 = F_2(EncryptedKeyset(EncryptedKeysetProto.getDefaultInstance())) {
            EncryptedKeyset((it as EncryptedKeyset).proto)
        }

        @JvmStatic
        fun setEncryptedKeyset(message: EncryptedKeyset, value: ByteString) {
            message.proto = message.proto.toBuilder().setEncryptedKeyset(value).build()
        }

        @JvmStatic
        fun setKeysetInfo(message: EncryptedKeyset, value: KeysetInfo) {
            message.proto = message.proto.toBuilder().setKeysetInfo(value).build()
        }
    }
}
