// Stand-in for CameraX's timebase: the clock that timestamps frames.
package androidx.camera.core.impl

enum class Timebase { UPTIME, REALTIME }
