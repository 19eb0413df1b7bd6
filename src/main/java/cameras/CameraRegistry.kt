/*
 * Shared camera bookkeeping: two id sets, two object lists and a counter, with lock as a common
 * monitor, since HashSet and ArrayList are not thread-safe.
 */
package cameras

/** Cameras known and open, with their listeners and callbacks; reset when the camera system shuts down. */
class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val available = HashSet<String>()
    @JvmField val opened = HashSet<String>()
    @JvmField val listeners = ArrayList<Any>()
    @JvmField val callbacks = ArrayList<Any>()
    @JvmField var count = 0
}
