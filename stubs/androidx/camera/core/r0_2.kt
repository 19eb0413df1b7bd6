// Stand-in for CameraX's metadata image reader: an ImageReader with its own capture callback.
package androidx.camera.core

import android.media.ImageReader
import android.view.Surface
import androidx.camera.core.impl.c0_2
import androidx.camera.core.impl.d0_2
import androidx.camera.core.impl.o_2
import java.util.concurrent.Executor

class r0_2(width: Int, height: Int, format: Int, maxImages: Int) : d0_2 {
    private val reader = ImageReader.newInstance(width, height, format, maxImages)

    /**
     * An empty capture callback; CameraX's records capture results to pair them with images.
     */
    @JvmField
    val c = object : o_2 {}

    override val surface: Surface?
        get() = reader.surface

    override fun A(listener: c0_2, executor: Executor) {
        reader.setOnImageAvailableListener({ executor.execute { listener.c(this) } }, null)
    }

    override fun close() = reader.close()
}
