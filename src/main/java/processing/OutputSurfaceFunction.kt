/*
 * Async step that combines a surface with the stored format, the edge's resolution and the primary
 * and secondary values, giving the DualSurfaceOutput that ForwardingProxy.onSuccess expects.
 */
package processing

import android.view.Surface
import androidx.camera.core.i
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** Turns the edge's provided surface into a dual surface output of the edge's size. */
class OutputSurfaceFunction(
    private val edge: OutputSurfaceEdge,
    settableSurface: OutputSurfaceEdge.SettableSurface,
    private val format: Int,
    private val primary: i,
    private val secondary: i,
) : AsyncFunction<Surface, DualSurfaceOutput> {
    /**
     * Nothing asynchronous happens here: the output is built at once and returned in a completed
     * future, so a transformAsync chain continues immediately.
     */
    override fun apply(surface: Surface): ListenableFuture<DualSurfaceOutput> =
        Futures.immediateFuture(DualSurfaceOutput(surface, format, edge.streamSpec.resolution, primary, secondary))
}
