/*
 * Holds one TTML style and writes it onto a cue. applyTo sets one span for each attribute that is
 * set, over the given range, and copies a set alignment onto the builder, so unset fields leave
 * the text untouched. TimedNode.applyStyles calls it for every range that a node covered.
 */
package ttml

import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import cues.CueBuilder

/** A TTML style; [removed] marks text that leaves the cue text, e.g. ruby annotation text. */
class TextStyle(
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val lineThrough: Boolean = false,
    val color: Int? = null,
    val fontSizePx: Int? = null,
    val textAlign: Layout.Alignment? = null,
    val removed: Boolean = false,
) {
    /** Applies this style to [start, end) of the builder's text, and its alignment to the builder. */
    fun applyTo(builder: CueBuilder, start: Int, end: Int) {
        // The cast assumes the builder's text is a SpannableStringBuilder; any other CharSequence
        // throws ClassCastException.
        val text = builder.text as SpannableStringBuilder
        // Exclusive-exclusive spans do not grow over text that is later inserted at either edge.
        fun span(what: Any) = text.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold || italic) {
            // One StyleSpan covers both flags: bold alone gives BOLD, italic alone ITALIC, and
            // both together BOLD_ITALIC.
            span(StyleSpan(if (!italic) Typeface.BOLD else if (bold) Typeface.BOLD_ITALIC else Typeface.ITALIC))
        }
        if (underline) span(UnderlineSpan())
        if (lineThrough) span(StrikethroughSpan())
        color?.let { span(ForegroundColorSpan(it)) }
        fontSizePx?.let { span(AbsoluteSizeSpan(it)) }
        if (removed) span(RemovedTextSpan())
        textAlign?.let { builder.textAlignment = it }
    }
}
