// Stand-in for Tink's keyset handle (key entries plus annotations), also a provider wrapper.
package com.google.common.reflect

import com.google.crypto.tink.internal.n_2
import com.google.crypto.tink.proto.KeyStatusType
import inject.Provider
import keysets.KeysetItem
import proto.Keyset
import java.security.GeneralSecurityException
import com.google.crypto.tink.proto.Keyset as KeysetProto

class w_2 private constructor(
    private val items: List<KeysetItem>,
    @JvmField val annotations: n_2?,
    private val provider: Provider<*>?
) {
    constructor(items: List<KeysetItem>, annotations: n_2) : this(items, annotations, null)

    /** The handle over [items] that carry a per-entry handler; [previous] is the handle they were copied from. */
    @Suppress("UNUSED_PARAMETER")
    constructor(items: List<KeysetItem>, flags: Int, annotations: n_2, previous: w_2) : this(items, annotations, null)

    constructor(provider: Provider<*>) : this(emptyList(), null, provider)

    /** Provider role: what the wrapped provider gives, asked anew on each call. */
    fun get(): Any? = provider!!.get()

    /** The entries as a Keyset proto. */
    fun w(): Keyset = Keyset(
        KeysetProto.newBuilder()
            .setPrimaryKeyId(items.first { it.isPrimary }.id)
            .addAllKey(items.map { it.key.toBuilder().setStatus(it.status).setKeyId(it.id).build() })
            .build()
    )

    companion object {
        /** The handle over [keyset]'s keys; the keyset must hold its primary key, enabled. */
        @JvmStatic
        fun s(keyset: Keyset): w_2 {
            val proto = keyset.proto
            // Only the primary key is checked here; Tink's validation also rejects keysets with no
            // enabled key and keys lacking key data or a known prefix or status.
            if (proto.keyList.none { it.keyId == proto.primaryKeyId && it.status == KeyStatusType.ENABLED }) {
                throw GeneralSecurityException("keyset has no enabled primary key")
            }
            val items = proto.keyList.map {
                KeysetItem(it, it.status, it.keyId, it.keyId == proto.primaryKeyId, false, KeysetItem.DEFAULT_HANDLER)
            }
            return w_2(items, n_2.b)
        }
    }
}
