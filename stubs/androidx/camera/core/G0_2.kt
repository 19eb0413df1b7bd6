// Stand-in for CameraX's immediate surface and its dual-output camera info.
package androidx.camera.core

import android.graphics.Rect
import android.util.Size
import android.view.Surface
import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.S_2

/** A deferrable surface serving a Surface that already exists. */
class G0_2(val surface: Surface?, val size: Size, val format: Int) : S_2()

/** One dual output: its size, crop, camera (null without camera transform), rotation, mirroring. */
class i(
    val resolution: Size,
    val cropRect: Rect,
    val camera: B_2?,
    val rotationDegrees: Int,
    val mirroring: Boolean,
)
