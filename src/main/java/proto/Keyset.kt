/*
 * Wraps a Tink keyset proto. toBuilder returns an editable copy that leaves this message
 * unchanged. parseFrom throws InvalidProtocolBufferException on malformed bytes.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import java.io.InputStream
import com.google.crypto.tink.proto.Keyset as KeysetProto

/** A keyset message. */
class Keyset(@JvmField val proto: KeysetProto) {
    fun toByteArray(): ByteArray = proto.toByteArray()

    fun toBuilder(): KeysetBuilder = KeysetBuilder(proto.toBuilder())

    companion object {
        @JvmStatic
        fun parseFrom(input: InputStream, registry: ExtensionRegistryLite): Keyset =
            Keyset(KeysetProto.parseFrom(input, registry))
    }
}
