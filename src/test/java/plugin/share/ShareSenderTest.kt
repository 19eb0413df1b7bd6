/*
 * Runs ShareSender through each of its constructors under Robolectric and checks what each one
 * produces. The areas covered are file and text sharing through a chooser and a content provider,
 * reporting the app the user picked, moving encrypted preferences, building a timed-text timeline
 * and its cues, wiring and closing a capture pipeline, linking a dual-camera output, resolving a
 * scheduler factory, and building value objects from five untyped slots. Every callback result
 * lands in answers, and the assertions read it in arrival order. JUnit builds a fresh instance for
 * each test, so answers, key and manager start new every time.
 */
package plugin.share

import android.app.Activity
import android.content.*
import android.graphics.*
import android.hardware.camera2.CameraCharacteristics
import android.hardware.biometrics.BiometricPrompt.AuthenticationResult
import android.net.Uri
import android.text.Layout.Alignment.ALIGN_CENTER
import android.util.*
import android.view.Surface
import bridge.PendingCall
import androidx.camera.camera2.internal.*
import androidx.camera.core.A0_2
import androidx.camera.core.E_2
import androidx.camera.core.impl.*
import androidx.camera.video.a_2
import androidx.camera.video.internal.audio.l_2
import com.google.common.reflect.w_2
import com.it_nomads.fluttersecurestorage.crypto.b_2
import common.MigrationListener
import cues.CueData
import dualoutput.DualOutputConfig.Output
import inject.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import processing.*
import scheduler.EventScheduler
import securestorage.*
import sharing.*
import ttml.*
import java.io.*
import java.util.concurrent.Executor
import javax.crypto.*

@RunWith(RobolectricTestRunner::class)
class ShareSenderTest {
    val app = RuntimeEnvironment.getApplication()
    // Holds everything a callback reports, in arrival order: result strings from the share
    // manager, and "ok" or the exception itself from the storage callbacks.
    val answers = ArrayList<Any?>()
    // Because of the cast, anything this manager reports must be a String, or the callback throws
    // ClassCastException.
    val manager = ShareResultManager().apply { callback = PendingCall.Result { answers.add(it as String) } }

    // Each file holds its own name as content, so reading a shared URI back shows which file it
    // resolved to.
    fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }.path

    // Takes the most recently started chooser off Robolectric's record and unwraps the share
    // intent carried in its EXTRA_INTENT.
    fun sent() = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun sharesThroughChooser() {
        val sender = ShareSender(app, manager)
        sender.share(listOf(file("a.png"), file("b.jpg")), "hi", listOf("image/png", "image/jpeg"), null)
        val send = sent()
        assertEquals(listOf(Intent.ACTION_SEND_MULTIPLE, "image/*", "hi"), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
        // Each file's URI is built from the package name plus .flutter.share_provider as the
        // authority, then share_plus/, then the file name.
        val root = "content://${app.packageName}.flutter.share_provider/share_plus/"
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf(root + "a.png", root + "b.jpg"), uris.map { "$it" })
        // The host registers the provider under the authority that the merged manifest declares.
        val declared = Regex("authorities=\"(.*?)\"").find(File("src/main/AndroidManifest.xml").readText())!!.groupValues[1]
        // The ${applicationId} placeholder must be replaced by the package name, or the URIs above
        // would name an authority with no provider registered behind it.
        Robolectric.setupContentProvider(fileprovider.ShareFileProvider::class.java, declared.replace("\${applicationId}", app.packageName))
        assertEquals("b.jpg", app.contentResolver.openInputStream(uris[1])!!.reader().readText())
        // A second file, also named a.png but in another folder and holding "twin", shows that
        // same-named files still get URIs that read back their own content.
        val twin = File(app.filesDir, "other").apply { mkdirs() }.resolve("a.png").apply { writeText("twin") }.path
        sender.share(listOf(file("a.png"), twin), null, null, null)
        val shared = sent().getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf("a.png", "twin"), shared.map { app.contentResolver.openInputStream(it)!!.reader().readText() })
        sender.share(listOf(file("c.png"), file("d.txt")), null, listOf("image/png", "text/plain"), null)
        assertEquals("*/*", sent().type)
        sender.share(listOf(file("e.pdf")), null, listOf("application/pdf"), null)
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf"), sent().run { listOf(action, type) })
        sender.share(listOf(file("f.bin")), null, null, null)
        assertEquals("*/*", sent().type)
        sender.share(emptyList(), "text", null, null)
        assertEquals("text/plain", sent().type)
        // The test never creates this file under the cache directory's share_plus folder, and
        // share is expected to throw IOException for it.
        assertThrows(IOException::class.java) { sender.share(listOf(File(app.cacheDir, "share_plus/c.png").path), null, null, null) }
        // All the shares above, made with no activity set, leave exactly one answer: the
        // unavailable marker.
        assertEquals(listOf("dev.fluttercommunity.plus/share/unavailable"), answers)
    }

    @Test
    fun answersWithChosenApp() {
        val sender = ShareSender(app, manager)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With an activity set, shareText starts the chooser from that activity for a result, so
        // its request code can be read back.
        sender.activity = activity
        sender.shareText("t", "s")
        val started = shadowOf(activity).nextStartedActivityForResult
        // This request code must match the one passed to the manager's onActivityResult below.
        assertEquals(22643, started.requestCode)
        val chosen = ComponentName("app", "app.Chat")
        // Fires the chooser's result IntentSender with a chosen component, as the system does once
        // the user picks an app.
        started.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender::class.java)!!
            .sendIntent(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen), null, null)
        // Robolectric only records the resulting broadcast. The test therefore builds the receiver
        // named by its component through a public no-argument constructor and delivers the intent
        // by hand.
        val broadcast = shadowOf(app).broadcastIntents.single()
        (Class.forName(broadcast.component!!.className).getConstructor().newInstance() as BroadcastReceiver).onReceive(app, broadcast)
        // Receiving the chosen app alone produces no answer; the answer waits for the activity
        // result.
        assertTrue(answers.isEmpty())
        // Two results yield a single answer, the flattened component app/app.Chat, so the repeated
        // result adds nothing.
        repeat(2) { manager.onActivityResult(22643, Activity.RESULT_OK, null) }
        assertEquals(listOf(chosen.flattenToString()), answers)
    }

    // A random 128-bit AES key. It builds the ciphers handed to the code and also decrypts what
    // the code stored.
    val key = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()

    // A mode of 0 skips init. The resulting cipher rejects any encrypt or decrypt call with
    // IllegalStateException, which is what the failing migrations below rely on.
    fun cipher(mode: Int = Cipher.ENCRYPT_MODE) = Cipher.getInstance("AES").apply { if (mode > 0) init(mode, key) }

    fun prefs(name: String) = app.getSharedPreferences(name, 0)

    // Base64-decodes the stored string with default flags and decrypts it with the test key, so a
    // match proves the value was written encrypted under that key.
    fun stored(prefs: String, name: String) = String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(prefs(prefs).getString(name, ""), 0)))

    // One object serves all three callback types. Only the Any? success and the error record
    // anything: "ok" or the exception.
    private val callbacks = object : AuthenticationCallback, InitCallback, MigrationListener {
        override fun onSuccess(result: AuthenticationResult?) {}
        override fun onSuccess(result: Any?) { answers.add("ok") }
        override fun onError(e: Exception) { answers.add(e) }
    }

    @Test
    fun storageMigrates() {
        val encrypted = b_2(prefs("legacy"), key)
        encrypted.edit().putString("token", "secret").commit()
        val storage = SecureStorage(app, encrypted, StorageCipher(cipher()))
        // With 8 as the last argument, success moves the storage to target. The token there
        // decrypts as "secret", and flags records ENCRYPTED_PREFERENCES_MIGRATED as true.
        ShareSender(storage, encrypted, prefs("target"), prefs("flags"), callbacks, 8).onSuccess(null)
        assertEquals(listOf(prefs("target"), "secret", true), listOf(storage.preferences, stored("target", "token"),
            prefs("flags").getBoolean("ENCRYPTED_PREFERENCES_MIGRATED", false)))
        // With an uninitialised cipher, both success and error leave the storage back on the
        // encrypted source preferences.
        val failing = SecureStorage(app, prefs("target"), StorageCipher(cipher(0)))
        ShareSender(failing, encrypted, prefs("t2"), prefs("f2"), callbacks, 8).onSuccess(null)
        assertSame(encrypted, failing.preferences)
        failing.preferences = prefs("target")
        ShareSender(failing, encrypted, prefs("t2"), prefs("f2"), callbacks, 8).onError(Exception())
        assertSame(encrypted, failing.preferences)
        // Other kinds re-encrypt with the authenticated cipher.
        ShareSender(storage, cipher(), hashMapOf("a" to "1", "b" to "two"), prefs("s"), callbacks, 3).onSuccess(null)
        val installed = storage.storageCipher
        assertEquals(listOf("1", "two"), listOf(stored("s", "a"), stored("s", "b")))
        // When the given cipher cannot encrypt, the storage keeps the cipher it had installed
        // before.
        ShareSender(storage, cipher(0), hashMapOf("a" to "x"), prefs("s"), callbacks, 3).onSuccess(null)
        assertSame(installed, storage.storageCipher)
        ShareSender(storage, cipher(), HashMap<Any, Any>(), prefs("s"), callbacks, 3).onError(Exception())
        // Trace of answers: the three calls with 8 and the first call with 3 each add "ok",
        // including the two that fell back. The failing call with 3 adds the cipher's
        // IllegalStateException, and the error call with 3 adds the cancellation exception.
        assertEquals(List(4) { "ok" }, answers.take(4))
        assertTrue(answers[4] is IllegalStateException)
        assertEquals("Migration cancelled: Biometric authentication failed", (answers[5] as Exception).message)
    }

    @Test
    fun timelineGivesTimesAndCues() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val top = TimedNode("p", begin = 0, end = 20, regionId = "top", children = listOf(
            TimedNode(text = " Hello   "), TimedNode(text = "big "),
            TimedNode(text = "(ruby)", styleIds = listOf("ruby")), TimedNode("br"), TimedNode(text = " world  ")))
        val bottom = TimedNode("p", begin = 10, end = 30, regionId = "bottom", style = TextStyle(textAlign = ALIGN_CENTER),
            children = listOf(TimedNode(text = "Bye"), TimedNode(text = " later", begin = 25, end = 30)))
        val root = TimedNode("body", begin = 0, end = 90, children = listOf(
            TimedNode("div", begin = 0, end = 10, regionId = "img", imageId = "logo"), top, bottom))
        val region = RegionLayout(0.1f, 0.8f, 0.3f, 0.2f)
        val sender = ShareSender(root, hashMapOf("ruby" to TextStyle(removed = true)), hashMapOf("top" to region, "bottom" to region, "img" to region),
            hashMapOf("logo" to Base64.encodeToString(png.toByteArray(), 0)))
        // The event times are every distinct begin and end, sorted: 0, 10, 20, 25 and 30. The
        // body's end at 90 is not among them.
        assertEquals(listOf(0L, 10, 20, 25, 30), (0 until sender.getEventTimeCount()).map { sender.getEventTime(it) })
        // Returns the index of the first event time after the given time. -1 gives 0, 10 and 15
        // both give 2 (time 20), and 30, the last time, gives -1.
        assertEquals(listOf(0, 2, 2, -1), listOf(-1L, 10, 15, 30).map { sender.getNextEventTimeIndex(it) })
        // At time 5 the image div (0 to 10) and the top paragraph (0 to 20) are live, with the
        // image cue first. The bottom paragraph starts only at 10.
        val (image, text) = sender.getCues(5).map { it as CueData }
        // The bitmap keeps the PNG's width of 2, and the cue's size is the region's third value,
        // 0.3.
        assertEquals(2 to 0.3f, image.bitmap!!.width to image.size)
        // Runs of spaces collapse to one, the removed (ruby) span drops out, br becomes a newline,
        // and spaces at the ends of lines are trimmed.
        assertEquals("Hello big\nworld", text.text.toString())
        // At time 26 only the bottom paragraph is live, including its child timed 25 to 30. Its
        // alignment comes from the paragraph's style.
        val later = sender.getCues(26).single() as CueData
        assertEquals("Bye later" to ALIGN_CENTER, later.text.toString() to later.textAlignment)
    }

    val size = Size(640, 480)

    // Builds the pipeline from a config (options plus input format), a 640 by 480 size,
    // characteristics with no hardware level set, and false.
    fun capture(options: Map<Y_2.Option, Any?>, format: Int) =
        ShareSender(Y_2(options, format), size, newCameraCharacteristics(), false)

    @Test
    fun capturePipelineWiresAndCloses() {
        // Every config needs this unpacker option; the final assertion shows the error raised
        // without it.
        val unpacker = L0_2.z to I_2 { _, _ -> }
        // Setting Z_2.k to 1 gives the node input two output formats, 32 and 256, and a secondary
        // surface.
        val sender = capture(mapOf(Z_2.k to 1, unpacker), 35)
        // This constructor keeps the capture node in manager and the processing node in
        // providerAuthority.
        val node = sender.manager as J0_2
        val input = node.e as CaptureNodeInput
        val processing = sender.providerAuthority as ImageProcessingNode
        assertEquals(listOf(32, 256), input.outputFormats)
        val surfaces = listOf(input.surface!!, input.secondarySurface!!)
        assertEquals(listOf(size to 35, size to 35), surfaces.map { it.size to it.format })
        // The request and error edges carry consumer variants 0 and 2 on the node input, and 0 and
        // 1 on the processing input.
        assertEquals(listOf(0, 2), listOf(input.requestEdge, input.errorEdge).map { (it.consumer as CaptureNodeConsumer).variant })
        assertEquals(listOf(0, 1), processing.input!!.run { listOf(requestEdge, errorEdge) }.map { (it.consumer as ProcessingConsumer).variant })
        // The processing input is the capture node's d. With input format 35, a converter of
        // variant 5 is built.
        assertEquals(listOf(node.d, 5), listOf(processing.input, processing.yuvToJpeg!!.variant))
        val readers = listOf(node.b as A0_2, node.c as A0_2)
        // close completes both surfaces' termination futures at once. The readers close only after
        // the main looper runs, so their closing is posted to the main thread.
        sender.close()
        assertTrue(surfaces.all { it.e.isDone } && readers.none { it.closed })
        idleMainLooper()
        assertTrue(readers.all { it.closed })

        // When input format and requested output are both 256, the node input sits in
        // immutabilityIntentFlags, keeps a single format, and no converter is built.
        val jpeg = capture(mapOf(Y_2.P to 256, unpacker), 256)
        assertEquals(listOf(256), (jpeg.immutabilityIntentFlags as CaptureNodeInput).outputFormats)
        assertNull((jpeg.providerAuthority as ImageProcessingNode).yuvToJpeg)
        // On a LEGACY hardware level, the same config does build the converter.
        val legacy = newCameraCharacteristics().also { shadowOf(it).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) }
        assertNotNull((ShareSender(Y_2(mapOf(Y_2.P to 256, unpacker), 256), size, legacy, false).providerAuthority as ImageProcessingNode).yuvToJpeg)
        // Without the unpacker, construction fails with a message naming the option and the
        // config's target name.
        assertEquals("Implementation is missing option unpacker for Capture-1",
            message { capture(mapOf(config.TargetOptions.targetName to "Capture-1"), 256) })
    }

    @Test
    fun dualOutputLinksOnce() {
        val outputs = ArrayList<DualSurfaceOutput>()
        val (primary, secondary) = B_2() to B_2()
        val sender = ShareSender(primary, secondary, DualSurfaceProcessor { outputs.add(it) })
        fun edge(width: Int, transform: Boolean) = OutputSurfaceEdge(OutputSurfaceEdge.StreamSpec(Size(width, 480)), transform)
        val output = edge(1280, false)
        val config = dualoutput.DualOutputConfig(Output(Rect(), 90, false, 34), Output(Rect(), 0, true, 1))
        // Links the primary camera (1920 wide, with transform) and the secondary (640 wide,
        // without) into the single 1280 output.
        val link = { sender.linkOutput(primary, secondary, edge(1920, true), edge(640, false), mapOf(config to output).entries.first()) }
        link()
        val surface = Surface(SurfaceTexture(0))
        // The output reaches the processor only after its surface is set and the main looper has
        // run.
        output.settableSurface.setSurface(surface)
        idleMainLooper()
        // The recorded output takes the set surface, format 34 from the primary Output, and the
        // 1280 by 480 size of the output edge. It carries a camera only for the side whose input
        // edge transforms, so the secondary's camera is null.
        assertEquals(listOf(surface, 34, Size(1280, 480), primary, null),
            outputs.single().run { listOf(this.surface, format, size, this.primary.camera, this.secondary.camera) })
        assertEquals("Consumer can only be linked once.", message(link))
    }

    @Test
    fun schedulerFactoryResolvesEachTime() {
        var resolved = 0
        fun provider(make: () -> Any) = InstanceProvider { resolved++; make() }
        val sender = ShareSender(provider { Executor {} }, provider { object : backends.BackendRegistry {} },
            w_2(Provider { resolved++; object : scheduling.WorkScheduler {} }), provider { object : persistence.EventStore {} },
            provider { object : synchronization.SynchronizationGuard {} })
        val (first, second) = List(2) { sender.get() as EventScheduler }
        // Each get resolves all five providers afresh, and 2 times 5 is 10. The two schedulers
        // therefore hold separate storage instances.
        assertEquals(10, resolved)
        assertNotSame(first.storage, second.storage)
    }

    // Creates ShareSender(0) and fills its five untyped slots in order. Each build method reads
    // these slots as its properties, as the expected values show.
    fun fields(vararg value: Any?) = ShareSender(0).apply {
        context = value[0]; activity = value[1]; manager = value[2]; providerAuthority = value[3]; immutabilityIntentFlags = value[4]
    }

    // Runs the block, requires a RuntimeException or a subclass of it, and returns the exception's
    // message.
    fun message(block: () -> Unit) = assertThrows(RuntimeException::class.java, block).message

    @Test
    fun buildsValueObjects() {
        val (surface, range) = S_2() to E_2(1, 10)
        // The slots map in order to surface, shared surfaces, mirror mode, surface group id and
        // dynamic range.
        assertEquals(k_2(surface, listOf(surface), 1, -1, range), fields(surface, listOf(surface), 1, -1, range).buildOutputConfig())
        // All missing required values are named in one message. An empty shared list and a group
        // id of 0 are accepted.
        assertEquals("Missing required properties: surface mirrorMode", message { fields(null, listOf<S_2>(), null, 0, range).buildOutputConfig() })
        assertEquals(a_2(Range(1, 2), null, 1, Range(8, 48), null), fields(Range(1, 2), null, 1, Range(8, 48), null).buildAudioSpec())
        // With every slot null, only bitrate and sampleRate are named, so the other three slots
        // may be null.
        assertEquals("Missing required properties: bitrate sampleRate", message { fields(null, null, null, null, null).buildAudioSpec() })
        assertEquals(l_2(1, 441, 480, 2, 2), fields(1, 441, 480, 2, 2).buildAudioSettings())
        // Non-positive values fail just as missing ones do. The -1 and the two 0 slots are named
        // together, while 480 and 2 pass.
        assertEquals("Required settings missing or non-positive: audioSource captureSampleRate channelCount",
            message { fields(-1, 0, 480, 0, 2).buildAudioSettings() })
    }
}
