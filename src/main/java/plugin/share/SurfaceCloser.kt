/*
 * When reader is null, as in the postview variant, run does nothing.
 */
package plugin.share

import androidx.camera.core.A0_2

/** Runs once a surface has terminated and closes its reader: 0 primary, 1 postview (none), 2 secondary. */
class SurfaceCloser(private val reader: A0_2?, variant: Int) : Runnable {
    override fun run() {
        reader?.a()
    }
}
