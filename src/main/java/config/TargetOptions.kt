/*
 * Declares the config option key that stores a use case's target name.
 */
package config

import androidx.camera.core.impl.Y_2

object TargetOptions {
    /** Name of the use case. */
    @JvmField
    val targetName = Y_2.Option("camerax.core.target.name")
}
