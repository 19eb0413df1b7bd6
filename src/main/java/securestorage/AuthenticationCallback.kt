/*
 * Reports the outcome of biometric authentication: a possibly null result on success, or the
 * exception that stopped it.
 */
package securestorage

import android.hardware.biometrics.BiometricPrompt

/** Receives the result of biometric authentication. */
interface AuthenticationCallback {
    fun onSuccess(result: BiometricPrompt.AuthenticationResult?)

    fun onError(e: Exception)
}
