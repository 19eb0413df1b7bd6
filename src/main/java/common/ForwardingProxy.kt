/*
 * Every reader member dereferences delegate with !!, so delegate must be assigned before the first
 * surface, A or close call, or a NullPointerException is thrown. In the callback role, onSuccess
 * casts the sender's context to DualSurfaceProcessor and the result to DualSurfaceOutput, so any
 * other types throw ClassCastException. The two roles share no state: a proxy built with the
 * no-argument constructor has a null sender and output, and one built with a sender has a null
 * delegate.
 */
package common

import android.util.Log
import androidx.camera.core.impl.c0_2
import androidx.camera.core.impl.d0_2
import com.google.common.util.concurrent.FutureCallback
import plugin.share.ShareSender
import processing.DualSurfaceOutput
import processing.DualSurfaceProcessor
import processing.OutputSurfaceEdge
import java.util.concurrent.Executor

/**
 * Two roles: built with no arguments it is a reader that forwards to [delegate]; built with a
 * dual-surface sender and its output edge it hands the produced output to the sender's processor.
 */
class ForwardingProxy() : d0_2, FutureCallback<Any?> {
    @JvmField
    var delegate: d0_2? = null

    private var sender: ShareSender? = null
    private var output: OutputSurfaceEdge? = null

    constructor(sender: ShareSender, output: OutputSurfaceEdge) : this() {
        this.sender = sender
        this.output = output
    }

    override val surface get() = delegate!!.surface

    override fun A(listener: c0_2, executor: Executor) = delegate!!.A(listener, executor)

    override fun close() = delegate!!.close()

    override fun onSuccess(result: Any?) {
        (sender!!.context as DualSurfaceProcessor).onOutputSurface(result as DualSurfaceOutput)
    }

    /**
     * Failures are only logged, naming the output edge; the processor is never called in that
     * case.
     */
    override fun onFailure(t: Throwable) {
        Log.e("DualSurfaceProcessorNode", "Failed to get surface output of $output", t)
    }
}
