// Stand-in for Tink's key-creation registry and its monitoring annotations.
package com.google.crypto.tink.internal

import com.google.crypto.tink.proto.KeyData
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.shaded.protobuf.ByteString
import keysets.KeyParameters

/** Creates keys with fresh random material. */
class o_2 {
    /** A new key of [parameters]' type and size, carrying [idRequirement] as its id when given. */
    fun b(parameters: KeyParameters, idRequirement: Int?): Keyset.Key {
        // Every key here is random symmetric bytes; Tink's registry asks the creator registered
        // for the parameters' class and throws without one.
        val keyData = KeyData.newBuilder().setTypeUrl(parameters.typeUrl)
            .setValue(ByteString.copyFrom(Random.randBytes(parameters.keySize)))
            .setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC)
        val key = Keyset.Key.newBuilder().setKeyData(keyData).setOutputPrefixType(parameters.outputPrefixType)
        if (idRequirement != null) key.setKeyId(idRequirement)
        return key.build()
    }

    companion object {
        @JvmField
        val b = o_2()
    }
}

/** Monitoring annotations [a] (key to value). */
class n_2(@JvmField val a: Map<String, String>) {
    companion object {
        @JvmField
        val b = n_2(emptyMap())
    }
}
