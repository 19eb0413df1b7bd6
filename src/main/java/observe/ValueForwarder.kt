/*
 * Observer that copies each changed value onto mediator when variant is 1 and ignores values for
 * any other variant.
 */
package observe

import androidx.camera.core.impl.utils.r_2
import androidx.lifecycle.V_2

/** Variant 1 sets every value it gets on [mediator]. */
class ValueForwarder(private val mediator: r_2, private val variant: Int) : V_2<Any?> {
    override fun onChanged(value: Any?) {
        if (variant == 1) mediator.value = value
    }
}
