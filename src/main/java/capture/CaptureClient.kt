package capture

import androidx.camera.core.impl.d0_2

/** A capture source reading images through [reader]. */
class CaptureClient(reader: d0_2) : d0_2 by reader
