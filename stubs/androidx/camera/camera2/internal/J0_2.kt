// Stand-in for CameraX's capture node, its capture-config builder and the config's option unpacker.
package androidx.camera.camera2.internal

import androidx.camera.core.impl.Y_2
import androidx.camera.core.impl.d0_2

/** Copies a config's default capture settings into a capture-config builder. */
fun interface I_2 {
    fun a(config: Y_2, builder: a0_2)
}

/** Capture-config builder: a template and capture parameters. */
class a0_2 {
    @JvmField
    var template = -1

    @JvmField
    val parameters = HashMap<String, Any?>()

    /** Immutable snapshot: the template and a copy of the parameters. */
    fun e(): Pair<Int, Map<String, Any?>> = template to parameters.toMap()
}

/**
 * Capture node: [a] the reader whose newest image awaits pairing with a request, [b] and [c] the
 * safe primary and secondary readers, [d] the processing input, [e] the node input, [f] the
 * virtual camera's proxied reader.
 */
class J0_2 {
    @JvmField
    var a: Any? = null

    @JvmField
    var b: Any? = null

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Any? = null

    @JvmField
    var e: Any? = null

    @JvmField
    var f: d0_2? = null
}
