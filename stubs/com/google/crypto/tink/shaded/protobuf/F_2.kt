// Stand-in for the lite-proto message builder: copy-on-write over the message under construction.
package com.google.crypto.tink.shaded.protobuf

/** Builds the message [c]; [copy] makes a private copy of a message. */
open class F_2(@JvmField var c: kotlin.Any?, private val copy: (kotlin.Any?) -> kotlin.Any?) {
    private var isBuilt = false

    /** Copies [c] before a change when it was already handed out by [c]. */
    fun g() {
        if (isBuilt) {
            c = copy(c)
            isBuilt = false
        }
    }

    /** The finished message. */
    fun c(): kotlin.Any? {
        isBuilt = true
        return c
    }
}
