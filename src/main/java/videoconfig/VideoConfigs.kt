/*
 * Pure helpers for an encoder config. They work out the frame rates from the expected range and
 * the spec, a bitrate scaled from a base profile, and the HDR data space that an HEVC profile
 * implies. Nothing is kept between calls.
 */
package videoconfig

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.util.Range
import androidx.camera.video.k_2

/** Resolves the frame rates, bitrate and data space of a video encoder config. */
object VideoConfigs {
    /** Capture rate used when no frame rate is expected. */
    private const val DEFAULT_FRAME_RATE = 30

    private val UNSPECIFIED = DataSpace(0, 0, 0)

    class FrameRates(@JvmField val capture: Int, @JvmField val encode: Int)

    /** MediaFormat color standard, transfer and range; 0 means unspecified. */
    data class DataSpace(val standard: Int, val transfer: Int, val range: Int)

    /** Captures at the expected range's upper rate (30 when none); encodes at that rate clamped to the spec. */
    @JvmStatic
    fun resolveFrameRates(spec: k_2, expectedFrameRate: Range<*>?): FrameRates {
        // The upper bound must be an Int or the cast throws. Example: an expected range of 24..24
        // with a spec rate of 1..20 captures at 24 and encodes at 20.
        val capture = expectedFrameRate?.upper as Int? ?: DEFAULT_FRAME_RATE
        return FrameRates(capture, spec.frameRate.clamp(capture))
    }

    /** [baseBitrate] scaled by the actual/base ratio of bit depth, frame rate, width and height, clamped to [range]. */
    @JvmStatic
    fun resolveBitrate(
        baseBitrate: Int,
        bitDepth: Int,
        baseBitDepth: Int,
        frameRate: Int,
        baseFrameRate: Int,
        width: Int,
        baseWidth: Int,
        height: Int,
        baseHeight: Int,
        range: Range<Int>
    ): Int {
        // Computed in Double from left to right, so large products cannot overflow Int. Example:
        // 10,000,000 × 10/10 × 20/30 × 1280/1920 × 720/1080 ≈ 2,962,962.96, which is truncated to
        // 2,962,962. A zero base gives Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0
        // before clamping.
        val scaled = baseBitrate.toDouble() * bitDepth / baseBitDepth * frameRate / baseFrameRate *
            width / baseWidth * height / baseHeight
        return range.clamp(scaled.toInt())
    }

    /** BT.2020 for HEVC 10-bit profiles (HLG for Main10, PQ for HDR10/HDR10+), else unspecified. */
    @JvmStatic
    fun resolveDataSpace(profile: Int, mimeType: String?): DataSpace {
        if (mimeType != MediaFormat.MIMETYPE_VIDEO_HEVC) return UNSPECIFIED
        // Any other HEVC profile, like any non-HEVC type, gets the unspecified space.
        val transfer = when (profile) {
            CodecProfileLevel.HEVCProfileMain10 -> MediaFormat.COLOR_TRANSFER_HLG
            CodecProfileLevel.HEVCProfileMain10HDR10, CodecProfileLevel.HEVCProfileMain10HDR10Plus ->
                MediaFormat.COLOR_TRANSFER_ST2084
            else -> return UNSPECIFIED
        }
        return DataSpace(MediaFormat.COLOR_STANDARD_BT2020, transfer, MediaFormat.COLOR_RANGE_LIMITED)
    }
}
