/*
 * Writes two small text files into the app's files directory and shares them through ShareSender
 * under Robolectric. It then prints what the share started: the chooser's action, the action and
 * type of the share intent inside its EXTRA_INTENT, and each content URI that intent carries.
 */
package example

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugin.share.ShareSender
import sharing.ShareResultManager
import java.io.File

/** Plays the host: shares two small files and prints the chooser it started. Run: mvn -B test -Dtest=ShareExample */
@RunWith(RobolectricTestRunner::class)
class ShareExample {
    @Test
    fun shareTwoFiles() {
        val context = RuntimeEnvironment.getApplication()
        val files = listOf("notes.txt" to "hello", "list.csv" to "a,b").map { (name, text) ->
            File(context.filesDir, name).apply { writeText(text) }.path
        }
        ShareSender(context, ShareResultManager()).share(files, null, listOf("text/plain", "text/csv"), "Two files")
        // Robolectric returns the most recently started intent here. It gives null when share
        // started nothing, and then the next line fails.
        val chooser = shadowOf(context).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        println("chooser: ${chooser.action}")
        println("share: ${share.action} ${share.type}")
        share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.forEach { println("uri: $it") }
    }
}
