// Stand-in for Tink's template parsing: KeyTemplate proto bytes to key parameters.
package androidx.camera.core.impl.utils.executor

import com.google.crypto.tink.proto.KeyTemplate
import com.google.crypto.tink.shaded.protobuf.z_2
import keysets.KeyParameters

object j_2 {
    @JvmStatic
    fun m(serializedTemplate: ByteArray): KeyParameters =
        KeyParameters(KeyTemplate.parseFrom(serializedTemplate, z_2.a()))
}
