package player

import androidx.media3.exoplayer.v_2

/** Relays renderer events to the player's component listener [host]. */
class PlayerEventRelay(@JvmField val host: v_2)
