package util

import android.os.Build

object Platform {
    val deviceInfo: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL} (SDK ${Build.VERSION.SDK_INT})"
}
