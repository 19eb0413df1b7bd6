/*
 * Single-method interface; ForwardingProxy.onSuccess calls it with each output whose future
 * succeeds.
 */
package processing

/** Renders both camera inputs into each output surface it is handed. */
fun interface DualSurfaceProcessor {
    fun onOutputSurface(output: DualSurfaceOutput)
}
