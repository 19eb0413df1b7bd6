// Stand-in for the lite-proto empty extension registry accessor.
package com.google.crypto.tink.shaded.protobuf

object z_2 {
    @JvmStatic
    fun a(): ExtensionRegistryLite = ExtensionRegistryLite.getEmptyRegistry()
}
