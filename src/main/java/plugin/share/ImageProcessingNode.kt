/*
 * Holds the node's executor and input and the chain of processing steps, all of which start null
 * and are assigned later. The quirk set is computed once at construction from the camera's
 * characteristics. hasIncorrectJpegMetadata caches membership of that set, so the quirk check
 * costs nothing per capture.
 */
package plugin.share

import android.hardware.camera2.CameraCharacteristics
import jpeg.JpegConversion
import steps.ProcessingStep
import java.util.concurrent.Executor

/**
 * Processing node of the capture pipeline: its input and the steps from the camera image to the
 * result. Legacy-level cameras are treated as writing wrong JPEG metadata, which adds the
 * yuvToJpeg re-encoding step.
 */
class ImageProcessingNode(@JvmField val executor: Executor?, characteristics: CameraCharacteristics) {
    @JvmField
    var input: ProcessingInput? = null

    /**
     * Only INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY adds the quirk; any other level, or a missing
     * value, gives an empty set.
     */
    @JvmField
    val quirks: Set<String> =
        if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        ) setOf(INCORRECT_JPEG_METADATA) else emptySet()

    @JvmField
    val hasIncorrectJpegMetadata = INCORRECT_JPEG_METADATA in quirks

    @JvmField
    var inputToPacket: ProcessingStep? = null

    @JvmField
    var yuvToJpeg: ProcessingStep? = null

    @JvmField
    var imageToJpegBytes: JpegConversion? = null

    @JvmField
    var jpegBytesToCroppedBitmap: ProcessingStep? = null

    @JvmField
    var bitmapToJpegBytes: ProcessingStep? = null

    @JvmField
    var jpegBytesToDisk: ProcessingStep? = null

    @JvmField
    var jpegBytesToImage: ProcessingStep? = null

    @JvmField
    var jpegImageToResult: ProcessingStep? = null

    companion object {
        const val INCORRECT_JPEG_METADATA = "IncorrectJpegMetadata"
    }
}
