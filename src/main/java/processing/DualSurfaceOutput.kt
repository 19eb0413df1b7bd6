package processing

import android.util.Size
import android.view.Surface
import androidx.camera.core.i

/** An output surface with the camera infos of both inputs. */
class DualSurfaceOutput(val surface: Surface, val format: Int, val size: Size, val primary: i, val secondary: i)
