/*
 * Lazily computes the share provider's authority; for package pkg it gives
 * pkg.flutter.share_provider.
 */
package lazyinit

import android.content.Context
import plugin.share.ShareSender

/** Variant 1: the share file provider's authority, from the sender's package name. */
class AuthorityInitializer(private val sender: ShareSender, variant: Int) : () -> String {
    override fun invoke() = (sender.context as Context).packageName + ".flutter.share_provider"
}
