/*
 * Collects one region's cue attributes field by field; build then turns them into an immutable
 * CueData.
 */
package cues

import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder

/** Mutable cue of one region; unset floats are -Float.MAX_VALUE and unset ints Int.MIN_VALUE. */
class CueBuilder {
    var text: CharSequence? = SpannableStringBuilder()
    var textAlignment: Layout.Alignment? = null
    var line = -Float.MAX_VALUE
    var lineType = Int.MIN_VALUE
    var lineAnchor = Int.MIN_VALUE
    var position = -Float.MAX_VALUE
    var size = -Float.MAX_VALUE
    var textSize = -Float.MAX_VALUE
    var textSizeType = Int.MIN_VALUE
    var verticalType = Int.MIN_VALUE

    /**
     * Fields this builder does not track are fixed here: no multi-row alignment or bitmap, unset
     * position anchor and bitmap height, no window color (black), no shear and z-index 0.
     */
    fun build(): Any = CueData(
        text, textAlignment, null, null, line, lineType, lineAnchor, position, Int.MIN_VALUE,
        textSizeType, textSize, size, -Float.MAX_VALUE, false, Color.BLACK, verticalType, 0f, 0
    )
}
