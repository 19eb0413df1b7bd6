/*
 * Mode 8 reads System.currentTimeMillis; every other mode, 7 included, reads
 * SystemClock.elapsedRealtime, which counts from boot.
 */
package time

import android.os.SystemClock

/** A clock; [mode] 8 reads wall-clock time, 7 the uptime (time since boot, monotonic). */
class TimeSource(@JvmField val mode: Int) {
    fun getTime(): Long = if (mode == 8) System.currentTimeMillis() else SystemClock.elapsedRealtime()
}
