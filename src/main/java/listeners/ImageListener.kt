/*
 * When a reader reports an image, c stores that reader in node.a and overwrites any earlier one.
 */
package listeners

import androidx.camera.camera2.internal.J0_2
import androidx.camera.core.impl.c0_2
import androidx.camera.core.impl.d0_2

/** Marks the reader with a new image on [node], for pairing with the current request. */
class ImageListener(@JvmField val node: J0_2, @JvmField val variant: Int) : c0_2 {
    override fun c(reader: d0_2) {
        node.a = reader
    }
}
