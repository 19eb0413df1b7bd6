/*
 * Pairs two camera outputs, each with its crop rectangle, rotation in degrees, mirroring flag and
 * format.
 */
package dualoutput

import android.graphics.Rect

/** The primary and secondary camera outputs of one dual-surface output. */
class DualOutputConfig(val primary: Output, val secondary: Output) {
    class Output(val cropRect: Rect, val rotationDegrees: Int, val mirroring: Boolean, val format: Int)
}
