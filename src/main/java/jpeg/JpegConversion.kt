package jpeg

/** Image to JPEG bytes conversion (variant 2), aware of the device [quirks]. */
class JpegConversion(@JvmField val quirks: Set<String>, @JvmField val variant: Int)
