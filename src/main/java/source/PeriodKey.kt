/*
 * Equality compares uid and adGroup; any adGroup other than -1 counts as an ad.
 */
package source

/** Identifies a media period by its [uid]; [adGroup] is -1 outside ads. */
data class PeriodKey(@JvmField val uid: Any?, @JvmField val adGroup: Int = -1) {
    fun isAd() = adGroup != -1
}
