/*
 * Receives either the migration's result value or the exception that stopped it.
 */
package common

/** Hears how a storage migration ended. */
interface MigrationListener {
    fun onSuccess(result: Any?)

    fun onError(e: Exception)
}
