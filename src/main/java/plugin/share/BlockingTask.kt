/*
 * Each run call invokes work once and publishes its return value through a volatile field, so the
 * waiting thread sees it.
 */
package plugin.share

/** Work run on another thread while a caller waits; its [result] is kept for the waiter. */
class BlockingTask(private val work: () -> Any?) : Runnable {
    @Volatile @JvmField var result: Any? = null

    override fun run() {
        result = work()
    }
}
