// Stand-in for Tink's parameters serialization: parameters to and from KeyTemplate protos.
package com.google.crypto.tink.internal

import com.google.crypto.tink.proto.AesGcmKeyFormat
import com.google.crypto.tink.proto.KeyTemplate
import keysets.KeyParameters
import proto.KeyTemplateProto
import java.security.GeneralSecurityException

/** Parameters serialized as the KeyTemplate proto [b]. */
class J_2(@JvmField val b: KeyTemplateProto)

/** Parameters that only wrap a proto template. */
class m_2(@JvmField val a: J_2) : KeyParameters(a.b.proto)

/** Parameters serialization registry. */
class u_2 {
    /** Serializes [parameters] to a template whose value is a key format with the key size. */
    fun h(parameters: KeyParameters?): J_2 {
        parameters ?: throw GeneralSecurityException("No serializer for null parameters")
        // Any parameters get an AES-GCM key format here; Tink's registry picks the serializer
        // registered for their class, throwing when none is.
        val keyFormat = AesGcmKeyFormat.newBuilder().setKeySize(parameters.keySize).build()
        return J_2(
            KeyTemplateProto(
                KeyTemplate.newBuilder().setTypeUrl(parameters.typeUrl).setValue(keyFormat.toByteString())
                    .setOutputPrefixType(parameters.outputPrefixType).build()
            )
        )
    }

    companion object {
        @JvmField
        val b = u_2()
    }
}
