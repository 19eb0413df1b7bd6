// Stand-in for Tink's secure random source: its holder (S_2) and random bytes (K_2).
package com.google.crypto.tink.internal

import java.security.SecureRandom

object S_2 {
    @JvmField
    val a = SecureRandom()
}

object K_2 {
    @JvmStatic
    fun a(size: Int): ByteArray = ByteArray(size).also { S_2.a.nextBytes(it) }
}
