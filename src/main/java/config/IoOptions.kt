/*
 * Declares the config option key under which the IO executor is stored.
 */
package config

import androidx.camera.core.impl.Y_2

object IoOptions {
    /** Executor for IO work. */
    @JvmField
    val ioExecutor = Y_2.Option("camerax.core.io.ioExecutor")
}
