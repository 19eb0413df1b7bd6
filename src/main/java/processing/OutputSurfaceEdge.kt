/*
 * Pairs a stream resolution, a camera-transform flag and a linked flag with a settable future
 * through which the consumer later supplies the surface. close only sets a flag; code that must
 * not run after closing calls checkNotClosed, which then throws IllegalStateException.
 */
package processing

import android.util.Size
import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/** An output of the dual-surface node, linked to one consumer, whose surface the consumer provides. */
class OutputSurfaceEdge(@JvmField val streamSpec: StreamSpec, @JvmField val hasCameraTransform: Boolean) {
    class StreamSpec(val resolution: Size)

    /** A surface handed in later by the consumer. */
    class SettableSurface {
        private val future = SettableFuture.create<Surface>()

        fun surfaceFuture(): ListenableFuture<Surface> = future

        /**
         * SettableFuture.set returns false once the future is complete, so only the first surface
         * counts.
         */
        fun setSurface(surface: Surface) = future.set(surface)
    }

    @JvmField
    var linked = false

    @JvmField
    val settableSurface = SettableSurface()

    private var closed = false

    fun close() {
        closed = true
    }

    fun checkNotClosed() = check(!closed) { "Edge is already closed." }

    override fun toString() = "OutputSurfaceEdge(${streamSpec.resolution}, linked=$linked)"
}
