/*
 * mode says which kind of source is held. Each accessor casts source to the type it needs, so
 * calling the wrong accessor throws ClassCastException. handle builds the builder's current keyset
 * on every call, and readEncrypted parses from the stream's current position.
 */
package keysets

import com.google.common.reflect.w_2
import com.google.crypto.tink.proto.EncryptedKeyset
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import proto.KeysetBuilder
import java.io.InputStream

/**
 * Mode 2: a keyset's state over a [KeysetBuilder] [source]. Mode 1: a reader of the serialized
 * EncryptedKeyset in the InputStream [source].
 */
class KeysetData(private val source: Any, @JvmField val mode: Int) {
    /** The current keyset as a handle (mode 2). */
    fun handle(): w_2 = w_2.s((source as KeysetBuilder).build())

    /** Reads the EncryptedKeyset (mode 1). */
    fun readEncrypted(): EncryptedKeyset = EncryptedKeyset.parseFrom(source as InputStream, ExtensionRegistryLite.getEmptyRegistry())

    /**
     * Aliases of Tink's key status values, kept beside the keyset accessors.
     */
    companion object {
        @JvmField
        val ENABLED = KeyStatusType.ENABLED

        @JvmField
        val DISABLED = KeyStatusType.DISABLED

        @JvmField
        val DESTROYED = KeyStatusType.DESTROYED
    }
}
