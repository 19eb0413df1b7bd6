// Stand-in for CameraX's stream spec: the values a stream is configured with.
package androidx.camera.core.impl

import android.util.Range
import android.util.Size
import androidx.camera.core.E_2
import config.Options

class m_2(
    @JvmField val resolution: Size?,
    @JvmField val originalConfiguredResolution: Size?,
    @JvmField val dynamicRange: E_2?,
    @JvmField val sessionType: Int?,
    @JvmField val expectedFrameRateRange: Range<*>?,
    @JvmField val implementationOptions: Options?,
    @JvmField val zslDisabled: Boolean?
)
