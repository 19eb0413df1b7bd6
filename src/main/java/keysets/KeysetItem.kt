/*
 * Describes one key as parsed: its proto, status and id, whether it is the primary, whether
 * parsing its key data failed, and an optional handler; DEFAULT_HANDLER is null.
 */
package keysets

import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.Keyset

/** One keyset entry and the handler attached to it. */
class KeysetItem(
    @JvmField val key: Keyset.Key,
    @JvmField val status: KeyStatusType,
    @JvmField val id: Int,
    @JvmField val isPrimary: Boolean,
    @JvmField val keyParsingFailed: Boolean,
    @JvmField val handler: Any?
) {
    companion object {
        /** No per-entry handler. */
        @JvmField
        val DEFAULT_HANDLER: Any? = null
    }
}
