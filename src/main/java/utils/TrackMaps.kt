/*
 * Returns g0's value for the type only when C0 returns true for it, and null otherwise.
 */
package utils

import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.internal.c_2

object TrackMaps {
    /** The value of [type] in [map], or null when the type has none. */
    @JvmStatic
    fun getOrNull(map: c_2, type: TrackType): Any? = if (map.C0(type)) map.g0(type) else null
}
