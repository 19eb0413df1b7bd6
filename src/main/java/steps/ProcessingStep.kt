package steps

/**
 * A step of the capture processing chain: 1 jpeg bytes to cropped bitmap, 2 jpeg image to result,
 * 3 jpeg bytes to disk, 4 bitmap to jpeg bytes, 5 yuv to jpeg, 6 jpeg bytes to image, 7 input to packet.
 */
class ProcessingStep(@JvmField val variant: Int)
