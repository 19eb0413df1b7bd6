package ttml

/** A region's placement in fractions of the viewport; unset ints are Int.MIN_VALUE. */
class RegionLayout(
    val position: Float,
    val line: Float,
    val width: Float,
    val height: Float,
    val lineType: Int = 0,
    val lineAnchor: Int = 0,
    val textSize: Float = -Float.MAX_VALUE,
    val textSizeType: Int = Int.MIN_VALUE,
    val verticalType: Int = Int.MIN_VALUE,
)
