// Stand-in for CameraX's image-capture config, its option keys and the output config.
package androidx.camera.core.impl

import androidx.camera.core.E_2

/** Immutable option bag of the capture use case, with its input format. */
class Y_2(private val options: Map<Option, Any?>, private val inputFormat: Int) {
    /** Option key, compared by identity. */
    class Option(private val id: String) {
        override fun toString() = id
    }

    /** The stored value, even a stored null, else [default]. */
    fun h(option: Option, default: Any?): Any? = if (options.containsKey(option)) options[option] else default

    fun l(): Int = inputFormat

    override fun toString() = "ImageCaptureConfig$options"

    companion object {
        /** Requested output format. */
        @JvmField
        val P = Option("camerax.core.imageCapture.outputFormat")

        /** Image reader proxy provider. */
        @JvmField
        val R = Option("camerax.core.imageCapture.imageReaderProxyProvider")
    }
}

object L0_2 {
    /** The config's option unpacker. */
    @JvmField
    val z = Option("camerax.core.useCase.captureConfigUnpacker")
}

object Z_2 {
    /** Nonzero: capture RAW and JPEG together. */
    @JvmField
    val k = Option("camerax.core.imageCapture.outputFormats")

    /** Buffer format. */
    @JvmField
    val j = Option("camerax.core.imageCapture.bufferFormat")
}

private typealias Option = Y_2.Option

data class k_2(
    val surface: S_2,
    val sharedSurfaces: List<S_2>,
    val mirrorMode: Int,
    val surfaceGroupId: Int,
    val dynamicRange: E_2,
)
