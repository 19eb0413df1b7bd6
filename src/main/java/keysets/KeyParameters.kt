package keysets

import com.google.crypto.tink.proto.AesGcmKeyFormat
import com.google.crypto.tink.proto.KeyTemplate
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite

/** A key type (its type URL), the key size in bytes and the output prefix of ciphertexts. */
open class KeyParameters(
    @JvmField val typeUrl: String,
    @JvmField val keySize: Int,
    @JvmField val outputPrefixType: OutputPrefixType
) {
    /** Reads a template whose value is a key format holding the key size. */
    constructor(template: KeyTemplate) : this(
        template.typeUrl,
        AesGcmKeyFormat.parseFrom(template.value, ExtensionRegistryLite.getEmptyRegistry()).keySize,
        template.outputPrefixType
    )

    /** True when the output prefix carries the key id. */
    fun hasIdRequirement(): Boolean = outputPrefixType != OutputPrefixType.RAW
}
