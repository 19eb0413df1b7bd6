// Stand-in for the transcoder's per-track maps (c_2, sources f_2) and its segment (g_2).
package com.otaliastudios.transcoder.internal

import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.internal.pipeline.e_2
import sources.TrackSource
import java.util.EnumMap

/** A value per track type; a type whose value is null has none. */
open class c_2(video: Any?, audio: Any?) {
    private val values = EnumMap<TrackType, Any?>(TrackType::class.java)

    init {
        values[TrackType.VIDEO] = video
        values[TrackType.AUDIO] = audio
    }

    fun g0(type: TrackType): Any? = values[type]

    fun a(type: TrackType, value: Any?) {
        values[type] = value
    }

    /** Whether [type] has a value. */
    open fun C0(type: TrackType): Boolean = values[type] != null
}

/** The sources of each track type, in play order; a type has sources when its list is not empty. */
class f_2(video: List<TrackSource>, audio: List<TrackSource>) : c_2(video, audio) {
    override fun C0(type: TrackType): Boolean = (g0(type) as List<*>).isNotEmpty()
}

/** The segment of track [a] read from source number [b], pumped by pipeline [c]. */
class g_2(@JvmField val a: TrackType, @JvmField val b: Int, @JvmField val c: e_2) {
    /** Whether the pipeline can still advance (has not reached end of stream). */
    fun b(): Boolean = c.canAdvance()
}
