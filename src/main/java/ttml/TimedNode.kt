/*
 * Renders a TTML node tree at a single time in two passes, which must run in this order.
 * collectText appends each active node's text to one CueBuilder per region and records every
 * builder's length before and after the node in starts and ends. applyStyles then turns those
 * offsets into styled ranges. collectEventTimes gathers the times at which the output can change,
 * and collectImages lists the active images per region. The offset maps are per-node state that
 * every collectText call overwrites, so applyStyles sees only the most recent time collected.
 */
package ttml

import android.text.SpannableStringBuilder
import android.util.Pair
import cues.CueBuilder

/**
 * A node of the TTML tree: [tag] "p" for paragraphs, "br" for line breaks; a [text] node carries
 * text and an [imageId] node an image (a key of the images map). Times are absolute microseconds;
 * a node is active at t when begin <= t < end. An empty [regionId] inherits the parent's region.
 */
class TimedNode(
    private val tag: String = "",
    private val text: String? = null,
    private val begin: Long = Long.MIN_VALUE,
    private val end: Long = Long.MAX_VALUE,
    private val style: TextStyle? = null,
    private val styleIds: List<String> = emptyList(),
    @JvmField val regionId: String = "",
    private val imageId: String? = null,
    private val children: List<TimedNode> = emptyList(),
) {
    /** Text offsets per region before and after this node, recorded by collectText. */
    private val starts = HashMap<String, Int>()
    private val ends = HashMap<String, Int>()

    private val isParagraph get() = tag == "p"

    /**
     * begin is inclusive and end exclusive: with begin 0 and end 5, the node is already inactive
     * at time 5. The MIN and MAX defaults keep an untimed node always active.
     */
    private fun isActive(timeUs: Long) = begin <= timeUs && timeUs < end

    private fun region(inherited: String) = regionId.ifEmpty { inherited }

    /** Adds the begin and end times of paragraphs, their content and images. */
    fun collectEventTimes(out: MutableSet<Long>, inParagraph: Boolean) {
        // Only paragraphs, the nodes inside them and images add times; the times of enclosing
        // containers are skipped.
        if (inParagraph || isParagraph || imageId != null) {
            // The MIN and MAX defaults stand for no bound and are never added.
            if (begin != Long.MIN_VALUE) out.add(begin)
            if (end != Long.MAX_VALUE) out.add(end)
        }
        // Children of a paragraph are told they are inside one, so timed spans within it count.
        for (child in children) child.collectEventTimes(out, inParagraph || isParagraph)
    }

    /** Adds (region, imageId) for each image active at [timeUs]. */
    fun collectImages(timeUs: Long, regionId: String, out: MutableList<Pair<String, String>>) {
        // An inactive node hides its whole subtree, however its children are timed.
        if (!isActive(timeUs)) return
        val region = region(regionId)
        if (imageId != null) out.add(Pair(region, imageId))
        for (child in children) child.collectImages(timeUs, region, out)
    }

    /** Appends the text active at [timeUs] to its region's builder, recording this node's offsets. */
    fun collectText(timeUs: Long, inParagraph: Boolean, regionId: String, out: MutableMap<String, CueBuilder>) {
        // Cleared before the activity check, so a node that has become inactive keeps no offsets
        // from an earlier time.
        starts.clear()
        ends.clear()
        if (!isActive(timeUs)) return
        val region = region(regionId)
        // Start offsets exist only for builders present at this moment; a region's builder that is
        // created later inside this node has no entry.
        for ((id, builder) in out) starts[id] = builder.text!!.length
        // When a node has text it is appended even for a br; a br without text appends a single
        // newline.
        if (text != null || tag == "br") {
            val builder = out.getOrPut(region) { CueBuilder() }
            (builder.text as SpannableStringBuilder).append(text ?: "\n")
        }
        for (child in children) child.collectText(timeUs, inParagraph || isParagraph, region, out)
        if (isParagraph) {
            // Every region's builder is closed, not only the region of this paragraph.
            for (builder in out.values) endParagraph(builder.text as SpannableStringBuilder)
        }
        for ((id, builder) in out) ends[id] = builder.text!!.length
    }

    /** Styles this node's text ranges with its own style, then the global styles it names. */
    fun applyStyles(
        timeUs: Long,
        globalStyles: Map<*, *>,
        regions: Map<String, RegionLayout>,
        regionId: String,
        out: Map<String, CueBuilder>,
    ) {
        if (!isActive(timeUs)) return
        // The node's own style is applied before the named global styles. Ids that are absent from
        // globalStyles are dropped, and a value that is not a TextStyle throws ClassCastException.
        val styles = listOfNotNull(style) + styleIds.mapNotNull { globalStyles[it] as TextStyle? }
        // Only builders that existed when this node finished are styled, and empty ranges are
        // skipped. Example: region r held 3 characters before the node and 5 after it, so the
        // styles cover [3, 5).
        for ((id, end) in ends) {
            // A builder created inside this node starts at 0.
            val start = starts[id] ?: 0
            if (start == end) continue
            for (textStyle in styles) textStyle.applyTo(out.getValue(id), start, end)
        }
        for (child in children) child.applyStyles(timeUs, globalStyles, regions, region(regionId), out)
    }

    /** Drops trailing spaces and ends the text with one line break. */
    private fun endParagraph(text: SpannableStringBuilder) {
        var end = text.length
        // Example: "ab  " becomes "ab\n". Text that already ends in a newline gets none added, and
        // an empty or all-space text ends up empty.
        while (end > 0 && text[end - 1] == ' ') end--
        text.delete(end, text.length)
        if (end > 0 && text[end - 1] != '\n') text.append('\n')
    }
}
