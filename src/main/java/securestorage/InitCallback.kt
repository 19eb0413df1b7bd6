/*
 * A single-method callback, usable as a lambda, that is handed an untyped result once the storage
 * is ready.
 */
package securestorage

/** Told when the storage is ready. */
fun interface InitCallback {
    fun onSuccess(result: Any?)
}
