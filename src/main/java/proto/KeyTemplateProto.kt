/*
 * Wraps a Tink KeyTemplate proto and exposes its serialized bytes.
 */
package proto

import com.google.crypto.tink.proto.KeyTemplate

/** A key template message. */
class KeyTemplateProto(@JvmField val proto: KeyTemplate) {
    fun toByteArray(): ByteArray = proto.toByteArray()
}
