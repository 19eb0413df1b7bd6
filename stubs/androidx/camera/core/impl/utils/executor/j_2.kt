// Stand-in for two static helpers: Tink's template parsing and CameraX's isolated image reader factory.
package androidx.camera.core.impl.utils.executor

import androidx.camera.core.impl.d0_2
import androidx.camera.core.r0_2
import com.google.crypto.tink.proto.KeyTemplate
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import keysets.KeyParameters

object j_2 {
    /** Parses serialized KeyTemplate proto bytes into key parameters. */
    @JvmStatic
    fun m(serializedTemplate: ByteArray): KeyParameters =
        KeyParameters(KeyTemplate.parseFrom(serializedTemplate, ExtensionRegistryLite.getEmptyRegistry()))

    /** An image reader whose capture metadata nobody reads. */
    @JvmStatic
    fun c(width: Int, height: Int, format: Int, maxImages: Int): d0_2 = r0_2(width, height, format, maxImages)
}
