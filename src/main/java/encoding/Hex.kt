/*
 * Delegates hex encoding and decoding of byte arrays to Tink's subtle Hex helper.
 */
package encoding

/** Hex codec; decode throws IllegalArgumentException on odd length or non-hex characters. */
object Hex {
    @JvmStatic
    fun encode(bytes: ByteArray): String = com.google.crypto.tink.subtle.Hex.encode(bytes)

    @JvmStatic
    fun decode(hex: String): ByteArray = com.google.crypto.tink.subtle.Hex.decode(hex)
}
