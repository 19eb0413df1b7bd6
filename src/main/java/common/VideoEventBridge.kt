package common

/** Dispatches video events of its [renderer]. */
class VideoEventBridge(@JvmField val renderer: Any?)
