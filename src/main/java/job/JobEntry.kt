/*
 * The key stays private; id() exposes it, and JobDispatcher files entries under it in byId.
 */
package job

/** A job: its start hook, its run [handle] (null until started) and its id. */
class JobEntry(@JvmField val onStart: Runnable, @JvmField val handle: JobHandle?, private val key: Any?) {
    fun id(): Any? = key
}
