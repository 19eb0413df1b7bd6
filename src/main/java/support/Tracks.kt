package support

import com.otaliastudios.transcoder.internal.c_2

/** Per track type: present in [active] when active, its status and its output format. */
class Tracks(@JvmField val active: c_2, @JvmField val statuses: c_2, @JvmField val formats: c_2)
