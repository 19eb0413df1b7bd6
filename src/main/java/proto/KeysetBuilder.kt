/*
 * Each build snapshots the builder into a new immutable Keyset, which later edits do not change.
 */
package proto

import com.google.crypto.tink.proto.Keyset as KeysetProto

/** A mutable keyset message. */
class KeysetBuilder(private val builder: KeysetProto.Builder) {
    fun build(): Keyset = Keyset(builder.build())
}
