/*
 * Serves several unrelated roles from one class: the integer kind set by each constructor picks
 * the role, and the five untyped slots hold whatever that constructor stored, so each method casts
 * them back and works only on an instance built by the matching constructor. For sharing, share
 * clears and refills a cache directory with copies of the given paths, turns them into content
 * URIs, picks one MIME type for the whole set, grants access to every activity that can take the
 * chooser, and hands off to startChooser. startChooser either starts the chooser for a result from
 * a stored Activity or answers the pending Flutter callback at once. The timed-text role
 * precomputes sorted event times and builds image and text cues for a timestamp. The capture role
 * wires a capture node to an image processing node through request and error edges. Other roles
 * validate and build output, audio spec and audio settings values, provide an event scheduler, or
 * finish a secure storage migration after authentication.
 */
package plugin.share

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.biometrics.BiometricPrompt
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.Range
import android.util.Size

import androidx.camera.camera2.internal.I_2
import androidx.camera.camera2.internal.J0_2
import androidx.camera.camera2.internal.a0_2
import androidx.camera.core.A0_2
import androidx.camera.core.E_2
import androidx.camera.core.G0_2
import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.L0_2
import androidx.camera.core.impl.S_2
import androidx.camera.core.impl.Y_2
import androidx.camera.core.impl.Z_2
import androidx.camera.core.impl.d0_2
import androidx.camera.core.impl.o_2
import androidx.camera.core.r0_2
import androidx.core.util.Preconditions

import backends.BackendLookup
import com.google.android.datatransport.runtime.dagger.internal.Factory
import common.Checks
import common.ForwardingProxy
import common.MigrationListener
import config.IoOptions
import config.TargetOptions
import cues.CueBuilder
import cues.CueData
import dualoutput.DualOutputConfig
import fileprovider.ShareFileProvider
import futures.FutureChains
import inject.InstanceProvider
import jpeg.JpegConversion
import lazyinit.AuthorityInitializer
import listeners.ImageListener
import persistence.EventStorage
import processing.DualSurfaceProcessor
import processing.Edge
import processing.OutputSurfaceEdge
import processing.OutputSurfaceFunction
import scheduler.EventScheduler
import scheduling.UploadScheduler
import search.ArraySearch
import securestorage.AuthenticationCallback
import securestorage.InitCallback
import securestorage.SecureStorage
import sharing.ShareResultManager
import steps.ProcessingStep
import subtitles.CueTimeline
import synchronization.SyncGuard
import ttml.RegionLayout
import ttml.RemovedTextSpan
import ttml.TimedNode
import unnamed.FlagsInitializer

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Executor

import javax.crypto.Cipher

/**
 * Manages sending content to share from Flutter to Android UI.
 *
 * The same class also backs several other roles, selected by [kind]; the fields below are
 * shared slots whose content depends on that role.
 */
class ShareSender : CueTimeline, Factory<Any>, AuthenticationCallback {
    /**
     * Role selector: the constructors set 0 for capture, 1 for timed text, 2 for dual surface, 3
     * for the scheduler provider and 7 for sharing, while the storage constructor takes it from
     * its argument; onSuccess and onError test it only for 8.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the application Context when sharing, the root TimedNode for cues, the executor
     * provider, the dual surface processor, the capture config, or the storage constructor's
     * source, which onSuccess reads as old storage or as a Cipher depending on kind.
     */
    @JvmField
    var context: Any? = null

    /**
     * When sharing, a Lazy whose value is the authority string passed to ShareFileProvider; in
     * other roles it holds the regions map, the store provider, the migration callback, the
     * processing node or a builder's Int.
     */
    @JvmField
    var providerAuthority: Any? = null

    /**
     * When sharing, a Lazy whose numeric value is OR'ed into the PendingIntent flags; in other
     * roles it holds the images map, the guard provider, the SecureStorage, the capture node input
     * or a builder value.
     */
    @JvmField
    var immutabilityIntentFlags: Any? = null

    /**
     * When sharing, the ShareResultManager whose pending callback startChooser may answer; in
     * other roles it holds the read-only styles map, the scheduler provider, the preferences, the
     * secondary camera or the capture node.
     */
    @JvmField
    var manager: Any? = null

    /**
     * When sharing, an optional Activity: if set, it owns the cache directory, the URI grants and
     * the chooser result; in other roles it holds the event times array, the backend provider, the
     * target, the primary camera or the built capture config.
     */
    @JvmField
    var activity: Any? = null

    /**
     * Leaves every slot null, so a caller must fill the slots before buildOutputConfig,
     * buildAudioSpec or buildAudioSettings, which check or cast them.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Slots are mapped so the migration callbacks find the storage in immutabilityIntentFlags, the
     * callback in providerAuthority, the preferences in manager and the target in activity; the
     * passed kind decides which branch of onSuccess and onError runs.
     */
    constructor(
        storage: SecureStorage,
        source: Any?,
        target: Any?,
        preferences: SharedPreferences,
        callback: AuthenticationCallback,
        kind: Int,
    ) {
        this.kind = kind
        immutabilityIntentFlags = storage
        context = source
        activity = target
        manager = preferences
        providerAuthority = callback
    }

    /**
     * activity starts null, so until an Activity is stored, startChooser launches with
     * FLAG_ACTIVITY_NEW_TASK and answers the result callback immediately; the authority and flags
     * are Kotlin lazy values, computed on first read during a share.
     */
    constructor(context: Context, manager: ShareResultManager) {
        kind = 7
        this.context = context
        activity = null
        this.manager = manager
        providerAuthority = lazy(AuthorityInitializer(this, 1))
        immutabilityIntentFlags = lazy(FlagsInitializer(1))
    }

    /**
     * Only stores the providers; nothing is resolved until get() asks each one for its instance.
     */
    constructor(
        executorProvider: InstanceProvider,
        backendProvider: InstanceProvider,
        schedulerProvider: com.google.common.reflect.w_2,
        storeProvider: InstanceProvider,
        guardProvider: InstanceProvider,
    ) {
        kind = 3
        context = executorProvider
        activity = backendProvider
        manager = schedulerProvider
        providerAuthority = storeProvider
        immutabilityIntentFlags = guardProvider
    }

    /**
     * Gathers event times from the whole tree into a TreeSet, which sorts them and drops
     * duplicates, then copies them into a LongArray for binary search; for example collected times
     * 500, 0, 200, 500 become [0, 200, 500].
     */
    constructor(root: TimedNode, styles: HashMap<*, *>, regions: HashMap<*, *>, images: HashMap<*, *>) {
        kind = 1
        context = root
        providerAuthority = regions
        immutabilityIntentFlags = images
        // Styles are wrapped read-only; the regions and images maps are kept as given and read
        // later by getCues.
        manager = Collections.unmodifiableMap(styles)
        val times = TreeSet<Long>()
        var index = 0
        root.collectEventTimes(times, false)
        val eventTimes = LongArray(times.size)
        val iterator = times.iterator()
        while (iterator.hasNext()) {
            eventTimes[index] = iterator.next()
            index++
        }
        activity = eventTimes
    }

    constructor(primaryCamera: B_2, secondaryCamera: B_2, processor: DualSurfaceProcessor) {
        kind = 2
        activity = primaryCamera
        manager = secondaryCamera
        context = processor
    }

    /**
     * Runs only on the main thread and builds the whole capture pipeline eagerly: the capture
     * config, the capture node with its readers and surfaces, and the processing node with its
     * conversion steps, linked by edges.
     */
    constructor(config: Y_2, size: Size, characteristics: CameraCharacteristics, isVirtualCamera: Boolean) {
        kind = 0
        Checks.checkMainThread()
        context = config
        // With no unpacker the config cannot fill the capture config builder, so construction
        // fails with a message naming the target, or the config's toString when no target name is
        // set.
        val unpacker = config.h(L0_2.z, null) as I_2?
        if (unpacker == null) {
            val fallbackName = config.toString()
            throw IllegalStateException(
                "Implementation is missing option unpacker for " + (config.h(TargetOptions.targetName, fallbackName) as String?)
            )
        }
        val captureConfigBuilder = a0_2()
        unpacker.a(config, captureConfigBuilder)
        // The builder is filled from the config by the unpacker first and then built; the result
        // is kept in activity.
        activity = captureConfigBuilder.e()
        val captureNode = J0_2()
        captureNode.a = null
        captureNode.f = null
        manager = captureNode
        val ioExecutor = kotlin.reflect.v_2.p()
        // The executor from the config wins; the default is used only when the option is absent,
        // and a null result fails here.
        val executor = config.h(IoOptions.ioExecutor, ioExecutor) as Executor?
        Objects.requireNonNull(executor)
        val processingNode = ImageProcessingNode(executor, characteristics)
        providerAuthority = processingNode
        val formats = ArrayList<Int>()
        // When this option is nonzero there are two output formats, RAW_SENSOR then JPEG, and that
        // alone enables the secondary reader and surface below. Otherwise there is one format: an
        // explicit request wins, then a buffer format of JPEG_R or RAW_SENSOR is kept, and anything
        // else becomes JPEG.
        if ((config.h(Z_2.k, 0) as Int) != 0) {
            formats.add(ImageFormat.RAW_SENSOR)
            formats.add(ImageFormat.JPEG)
        } else {
            val requestedFormat = config.h(Y_2.P, null) as Int?
            val format: Int
            if (requestedFormat != null) {
                format = requestedFormat
            } else {
                // For example, with no explicit request a buffer format of JPEG_R stays JPEG_R,
                // while YUV_420_888 or no buffer format becomes JPEG.
                val bufferFormat = config.h(Z_2.j, null) as Int?
                format = if (bufferFormat != null && bufferFormat == ImageFormat.JPEG_R) ImageFormat.JPEG_R
                else if (bufferFormat != null && bufferFormat == ImageFormat.RAW_SENSOR) ImageFormat.RAW_SENSOR else ImageFormat.JPEG
            }
            formats.add(format)
        }
        // The input format, not the chosen output format, sizes the readers and describes both
        // surfaces below.
        val inputFormat = config.l()
        if (config.h(Y_2.R, null) != null) {
            throw ClassCastException()
        }
        // The two edges carry requests and errors into the capture node; their consumers are
        // attached only after the readers exist.
        val requestEdge = Edge()
        val errorEdge = Edge()
        val input = CaptureNodeInput(size, inputFormat, formats, isVirtualCamera, requestEdge, errorEdge)
        immutabilityIntentFlags = input
        // The capture node must be fresh: a second input or reader would fail here before anything
        // is replaced.
        Preconditions.checkState(
            captureNode.e as CaptureNodeInput? == null && captureNode.b as A0_2? == null,
            "CaptureNode does not support recreation yet."
        )
        captureNode.e = input
        val captureCallback = CaptureNodeCallback(captureNode, 0)
        // True only in the two-format RAW_SENSOR plus JPEG case set above.
        val hasSecondaryOutput = formats.size > 1
        val reader: d0_2
        val primaryCallback: o_2
        val secondaryCallback: o_2?
        val consumer: CaptureNodeConsumer
        val secondaryReader: r0_2?
        if (!isVirtualCamera) {
            val primaryReader: r0_2
            // With two outputs the primary reader takes JPEG and the secondary RAW_SENSOR, each
            // holding up to 4 images, and each gets its own callback built from the shared capture
            // callback and that reader.
            if (hasSecondaryOutput) {
                primaryReader = r0_2(size.width, size.height, ImageFormat.JPEG, 4)
                reader = primaryReader
                primaryCallback = kotlin.reflect.v_2.g(captureCallback, primaryReader.c)
                secondaryReader = r0_2(size.width, size.height, ImageFormat.RAW_SENSOR, 4)
                secondaryCallback = kotlin.reflect.v_2.g(captureCallback, secondaryReader.c)
            } else {
                // With one output the reader uses the input format, so a JPEG_R or RAW_SENSOR
                // choice shows only in the format list given to the input and processing node.
                primaryReader = r0_2(size.width, size.height, inputFormat, 4)
                reader = primaryReader
                primaryCallback = kotlin.reflect.v_2.g(captureCallback, primaryReader.c)
                secondaryCallback = null
                secondaryReader = null
            }
            consumer = CaptureNodeConsumer(captureNode, 0)
        } else {
            // A virtual camera gets its reader through a ForwardingProxy kept on the capture node,
            // uses consumer variant 1, and passes the capture callback unchanged, with no
            // secondary output.
            val isolatedReader = androidx.camera.core.impl.utils.executor.j_2.c(size.width, size.height, inputFormat, 4)
            val proxy = ForwardingProxy()
            reader = proxy
            proxy.delegate = isolatedReader
            captureNode.f = reader
            consumer = CaptureNodeConsumer(captureNode, 1)
            secondaryReader = null
            secondaryCallback = null
            primaryCallback = captureCallback
        }
        input.captureCallback = primaryCallback
        if (hasSecondaryOutput && secondaryCallback != null) {
            input.secondaryCaptureCallback = secondaryCallback
        }
        val surface = reader.surface
        Objects.requireNonNull(surface)
        // A surface may be set only once; it wraps the reader's surface with the camera size and
        // input format.
        Preconditions.checkState(input.surface == null, "The surface is already set.")
        input.surface = G0_2(surface, size, inputFormat)
        captureNode.b = A0_2(reader)
        // The image listener is registered only after the reader wrapper is on the capture node.
        reader.A(ImageListener(captureNode, 1), kotlin.reflect.v_2.s())
        if (hasSecondaryOutput && secondaryReader != null) {
            val secondarySurface = secondaryReader.surface
            // The secondary surface also uses the input format, and its reader gets the same
            // listener variant as the primary.
            Preconditions.checkState(input.secondarySurface == null, "The secondary surface is already set.")
            input.secondarySurface = G0_2(secondarySurface, size, inputFormat)
            captureNode.c = A0_2(secondaryReader)
            secondaryReader.A(ImageListener(captureNode, 1), kotlin.reflect.v_2.s())
        }
        requestEdge.consumer = consumer
        // Errors go to consumer variant 2 while requests go to the variant chosen above for real
        // or virtual cameras.
        errorEdge.consumer = CaptureNodeConsumer(captureNode, 2)
        val processingRequestEdge = Edge()
        val processingErrorEdge = Edge()
        // The capture node keeps this input so it can forward work; the processing node reads from
        // the same object through its own two edges.
        val processingInput = ProcessingInput(processingRequestEdge, processingErrorEdge, inputFormat, formats)
        captureNode.d = processingInput
        processingNode.input = processingInput
        processingRequestEdge.consumer = ProcessingConsumer(processingNode, 0)
        processingErrorEdge.consumer = ProcessingConsumer(processingNode, 1)
        processingNode.inputToPacket = ProcessingStep(7)
        // Only the JPEG conversion step receives the processing node's quirks.
        processingNode.imageToJpegBytes = JpegConversion(processingNode.quirks, 2)
        processingNode.jpegBytesToDisk = ProcessingStep(3)
        processingNode.jpegBytesToCroppedBitmap = ProcessingStep(1)
        processingNode.bitmapToJpegBytes = ProcessingStep(4)
        processingNode.jpegBytesToImage = ProcessingStep(6)
        processingNode.jpegImageToResult = ProcessingStep(2)
        // YUV_420_888 input always needs the extra conversion step
        if (inputFormat == ImageFormat.YUV_420_888 || processingNode.hasIncorrectJpegMetadata) {
            // Left unset otherwise, so only these inputs get the extra conversion stage.
            processingNode.yuvToJpeg = ProcessingStep(5)
        }
    }

    /**
     * Gathers the name of each unset slot into one message so a single throw reports every gap;
     * for example a null surface and mirrorMode give "Missing required properties: surface
     * mirrorMode". The five slots are cast and passed on only when all are set.
     */
    fun buildOutputConfig(): androidx.camera.core.impl.k_2 {
        var missing = if (context as S_2? == null) " surface" else ""
        if (activity as List<*>? == null) {
            missing += " sharedSurfaces"
        }
        if (manager as Int? == null) {
            missing += " mirrorMode"
        }
        if (providerAuthority as Int? == null) {
            missing += " surfaceGroupId"
        }
        if (immutabilityIntentFlags as E_2? == null) {
            missing += " dynamicRange"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        @Suppress("UNCHECKED_CAST")
        return androidx.camera.core.impl.k_2(
            context as S_2,
            activity as List<S_2>,
            manager as Int,
            providerAuthority as Int,
            immutabilityIntentFlags as E_2
        )
    }

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        val eventTimes = activity as LongArray
        // The result is returned only while it points into the array; an index equal to the array
        // length, past the last event, becomes -1.
        val index = ArraySearch.binarySearchCeil(eventTimes, timeUs, false)
        if (index < eventTimes.size) {
            return index
        }
        return -1
    }

    /**
     * Bitrate and sample rate are required and checked together; the three Int slots are optional
     * and pass through even when null.
     */
    fun buildAudioSpec(): androidx.camera.video.a_2 {
        var missing = if (context as Range<*>? == null) " bitrate" else ""
        if (providerAuthority as Range<*>? == null) {
            missing += " sampleRate"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        @Suppress("UNCHECKED_CAST")
        return androidx.camera.video.a_2(
            context as Range<Int>,
            activity as Int?,
            manager as Int?,
            providerAuthority as Range<Int>,
            immutabilityIntentFlags as Int?
        )
    }

    override fun onSuccess(result: BiometricPrompt.AuthenticationResult?) {
        when (kind) {
            // Migrates from the old encrypted storage into the plain preferences, switches the
            // storage to them, and records the done flag; commit writes synchronously, so the flag
            // is saved before the callback runs.
            8 -> {
                val callback = providerAuthority as InitCallback
                val preferences = activity as SharedPreferences
                val encryptedStorage = context as com.it_nomads.fluttersecurestorage.crypto.b_2
                val storage = immutabilityIntentFlags as SecureStorage
                try {
                    SecureStorage.migrateEncryptedPreferences(storage, encryptedStorage, preferences)
                    // Switched only after the migration call returns without throwing.
                    storage.preferences = preferences
                    Log.i(
                        "FlutterSecureStorage",
                        "Migration completed successfully. Now using custom cipher storage."
                    )
                    val editor = (manager as SharedPreferences).edit()
                    editor.putBoolean("ENCRYPTED_PREFERENCES_MIGRATED", true)
                    editor.commit()
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Migration failed. Falling back to EncryptedSharedPreferences.", e)
                    // On any failure the storage stays on the old encrypted preferences, and the
                    // callback still reports success, so initialization continues either way.
                    storage.preferences = encryptedStorage
                    callback.onSuccess(null)
                }
            }
            else -> {
                val listener = providerAuthority as MigrationListener
                val storage = immutabilityIntentFlags as SecureStorage
                try {
                    Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...")
                    // The new cipher is created from the storage context and the stored Cipher;
                    // storageCipher changes only after every entry in the map is re-encrypted into
                    // the preferences.
                    val cipher = storage.cipherFactory.createCipher(storage.context, context as Cipher)
                    Log.d("FlutterSecureStorage", "Step 6/6: Encrypting all data with current biometric cipher...")
                    SecureStorage.reEncryptAll(activity as HashMap<*, *>, manager as SharedPreferences, cipher)
                    storage.storageCipher = cipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Non-biometric\u2192Biometric migration completed! Data now requires biometric authentication."
                    )
                    listener.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e)
                    // Any failure in cipher creation or re-encryption reaches the listener, and
                    // storageCipher keeps its old value.
                    listener.onError(e)
                }
            }
        }
    }

    override fun getEventTime(index: Int): Long {
        // index must lie in 0 until getEventTimeCount(), or the array access throws.
        return (activity as LongArray)[index]
    }

    @Suppress("UNCHECKED_CAST")
    override fun getCues(timeUs: Long): List<Any?> {
        val root = context as TimedNode
        val images = ArrayList<Pair<String, String>>()
        root.collectImages(timeUs, root.regionId, images)
        val texts = TreeMap<String, CueBuilder>()
        root.collectText(timeUs, false, root.regionId, texts)
        val regions = providerAuthority as HashMap<String, RegionLayout>
        root.applyStyles(timeUs, manager as Map<*, *>, regions, root.regionId, texts)
        val cues = ArrayList<Any?>()
        for (pair in images) {
            // An image reference with no entry in the images map is skipped instead of failing.
            val encodedImage = (immutabilityIntentFlags as HashMap<String, String>)[pair.second] ?: continue
            val bytes = Base64.decode(encodedImage, Base64.DEFAULT)
            // The image data is Base64 decoded and then decoded as a bitmap; decodeByteArray
            // returns null for bytes it cannot read, and that null goes into the cue.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Every region id met while collecting must exist in the regions map, or this cast
            // fails.
            val region = regions[pair.first] as RegionLayout
            cues.add(
                CueData(
                    null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0,
                    Int.MIN_VALUE, -Float.MAX_VALUE, region.width, region.height, false, Color.BLACK,
                    region.verticalType, 0.0f, 0
                )
            )
        }
        for (entry in texts.entries) {
            val region = regions[entry.key] as RegionLayout
            val builder = entry.value
            val spannable = builder.text as SpannableStringBuilder
            // Spans marked as removed are cut out before whitespace cleanup, so their spaces take
            // part in the collapsing below.
            for (span in spannable.getSpans(0, spannable.length, RemovedTextSpan::class.java)) {
                spannable.replace(spannable.getSpanStart(span), spannable.getSpanEnd(span), "")
            }
            // Collapse runs of spaces into a single space
            var i = 0
            while (i < spannable.length) {
                if (spannable[i] == ' ') {
                    var j = i + 1
                    while (j < spannable.length && spannable[j] == ' ') {
                        j++
                    }
                    val extraSpaces = j - (i + 1)
                    if (extraSpaces > 0) {
                        // For example "a   b" at i=1: j stops at 4, extraSpaces is 2, and
                        // delete(1, 3) leaves "a b".
                        spannable.delete(i, extraSpaces + i)
                    }
                }
                i++
            }
            // After collapsing, at most one leading space can remain, so a single delete suffices.
            if (spannable.length > 0 && spannable[0] == ' ') {
                spannable.delete(0, 1)
            }
            i = 0
            // Drops the one space left after each newline, so "\n x" becomes "\nx".
            while (i < spannable.length - 1) {
                if (spannable[i] == '\n') {
                    val next = i + 1
                    if (spannable[next] == ' ') {
                        spannable.delete(next, i + 2)
                    }
                }
                i++
            }
            if (spannable.length > 0 && spannable[spannable.length - 1] == ' ') {
                spannable.delete(spannable.length - 1, spannable.length)
            }
            i = 0
            // Drops a space before a newline, so "a \nb" becomes "a\nb".
            while (i < spannable.length - 1) {
                if (spannable[i] == ' ') {
                    val next = i + 1
                    if (spannable[next] == '\n') {
                        spannable.delete(i, next)
                    }
                }
                i++
            }
            // Only one trailing newline is removed.
            if (spannable.length > 0 && spannable[spannable.length - 1] == '\n') {
                spannable.delete(spannable.length - 1, spannable.length)
            }
            // Position and size come from the cue's region, overriding what the builder held.
            builder.line = region.line
            builder.lineType = region.lineType
            builder.lineAnchor = region.lineAnchor
            builder.position = region.position
            builder.size = region.width
            builder.textSize = region.textSize
            builder.textSizeType = region.textSizeType
            builder.verticalType = region.verticalType
            cues.add(builder.build())
        }
        return cues
    }

    override fun getEventTimeCount(): Int {
        return (activity as LongArray).size
    }

    override fun get(): Any {
        // Each call resolves every provider again and builds a new EventScheduler from what they
        // return.
        val executor = (context as InstanceProvider).get() as Executor
        val backends = (activity as InstanceProvider).get() as BackendLookup
        val uploadScheduler = (manager as com.google.common.reflect.w_2).get() as UploadScheduler
        val eventStorage = (providerAuthority as InstanceProvider).get() as EventStorage
        val guard = (immutabilityIntentFlags as InstanceProvider).get() as SyncGuard
        return EventScheduler(executor, backends, uploadScheduler, eventStorage, guard)
    }

    /**
     * The settings object is constructed before validation, and all bad values are reported
     * together: -1 for source or format and zero or less for rates and channel count. For example
     * channelCount 0 and audioFormat -1 give "Required settings missing or non-positive:
     * channelCount audioFormat".
     */
    fun buildAudioSettings(): androidx.camera.video.internal.audio.l_2 {
        var missing = ""
        val audioSource = context as Int
        val captureSampleRate = activity as Int
        val encodeSampleRate = manager as Int
        val channelCount = providerAuthority as Int
        val audioFormat = immutabilityIntentFlags as Int
        val settings = androidx.camera.video.internal.audio.l_2(
            audioSource,
            captureSampleRate,
            encodeSampleRate,
            channelCount,
            audioFormat
        )
        if (audioSource == -1) {
            missing = " audioSource"
        }
        if (captureSampleRate <= 0) {
            missing += " captureSampleRate"
        }
        if (encodeSampleRate <= 0) {
            missing += " encodeSampleRate"
        }
        if (channelCount <= 0) {
            missing += " channelCount"
        }
        if (audioFormat == -1) {
            missing += " audioFormat"
        }
        if (missing.isNotEmpty()) {
            throw IllegalArgumentException("Required settings missing or non-positive:$missing")
        }
        return settings
    }

    fun close() {
        // Main thread only; for each surface the closer for its reader is attached as a listener
        // to that surface's future, so the reader is released only after the future finishes.
        Checks.checkMainThread()
        val captureNode = manager as J0_2
        val input = captureNode.e as CaptureNodeInput
        val reader = captureNode.b as A0_2
        val secondaryReader = captureNode.c as A0_2?
        val surface = input.surface!!
        surface.a()
        FutureChains.nonCancellable(surface.e).addListener(SurfaceCloser(reader, 0), kotlin.reflect.v_2.s())
        val postviewSurface = input.postviewSurface
        if (postviewSurface != null) {
            postviewSurface.a()
            FutureChains.nonCancellable(postviewSurface.e)
                .addListener(SurfaceCloser(null, 1), kotlin.reflect.v_2.s())
        }
        // The secondary surface exists only in the two-format case, so a single-format pipeline
        // skips it.
        if (input.outputFormats.size > 1) {
            val secondarySurface = input.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.a()
                FutureChains.nonCancellable(secondarySurface.e)
                    .addListener(SurfaceCloser(secondaryReader, 2), kotlin.reflect.v_2.s())
            }
        }
        Objects.requireNonNull(providerAuthority as ImageProcessingNode?)
    }

    /**
     * Links one dual output: the entry's key is the config and its value is the output edge.
     */
    fun linkOutput(
        primaryCamera: B_2,
        secondaryCamera: B_2,
        primaryEdge: OutputSurfaceEdge,
        secondaryEdge: OutputSurfaceEdge,
        entry: Map.Entry<*, *>,
    ) {
        val output = entry.value as OutputSurfaceEdge?
        val dualOutputConfig = entry.key as DualOutputConfig
        Checks.debug("DualSurfaceProcessorNode", "     -> outputEdge = $output")
        // Each output's info comes from its edge's resolution plus the config's crop, rotation and
        // mirroring; the camera is passed only when that edge has a camera transform.
        val primaryOutput = androidx.camera.core.i(
            primaryEdge.streamSpec.resolution,
            dualOutputConfig.primary.cropRect,
            if (primaryEdge.hasCameraTransform) primaryCamera else null,
            dualOutputConfig.primary.rotationDegrees,
            dualOutputConfig.primary.mirroring
        )
        val secondaryOutput = androidx.camera.core.i(
            secondaryEdge.streamSpec.resolution,
            dualOutputConfig.secondary.cropRect,
            if (secondaryEdge.hasCameraTransform) secondaryCamera else null,
            dualOutputConfig.secondary.rotationDegrees,
            dualOutputConfig.secondary.mirroring
        )
        val primaryTarget = dualOutputConfig.primary
        output!!
        Checks.checkMainThread()
        output.checkNotClosed()
        // An output may be linked once; the flag is set before the async chain starts, so a second
        // call fails this check.
        Preconditions.checkState(!output.linked, "Consumer can only be linked once.")
        output.linked = true
        val settableSurface = output.settableSurface
        // When the surface future resolves, OutputSurfaceFunction receives the primary format and
        // both output infos, and the ForwardingProxy built from this object and the output
        // receives the outcome.
        FutureChains.addCallback(
            FutureChains.transformAsync(
                settableSurface.surfaceFuture(),
                OutputSurfaceFunction(output, settableSurface, primaryTarget.format, primaryOutput, secondaryOutput),
                kotlin.reflect.v_2.s()
            ),
            ForwardingProxy(this, output),
            kotlin.reflect.v_2.s()
        )
    }

    override fun onError(e: Exception) {
        when (kind) {
            // A cipher failure during migration keeps the old encrypted preferences and still
            // reports success, as in the failure branch of onSuccess.
            8 -> {
                Log.e(
                    "FlutterSecureStorage",
                    "Cipher initialization failed during migration. Using EncryptedSharedPreferences.",
                    e
                )
                val encryptedStorage = context as com.it_nomads.fluttersecurestorage.crypto.b_2
                (immutabilityIntentFlags as SecureStorage).preferences = encryptedStorage
                (providerAuthority as InitCallback).onSuccess(null)
            }
            else -> {
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", e)
                // The cause is wrapped so the listener sees the migration as cancelled.
                val cancelled = Exception("Migration cancelled: Biometric authentication failed", e)
                (providerAuthority as MigrationListener).onError(cancelled)
            }
        }
    }

    @Throws(IOException::class)
    fun share(
        path: List<String>,
        text: String?,
        mimeTypes: List<String>?,
        subject: String?,
    ) {
        val shareDir = getShareDir()
        // Files from the previous share are deleted and the directory removed before new copies
        // are made; an existing empty directory is left alone.
        if (shareDir.exists()) {
            val files = shareDir.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    file.delete()
                }
                shareDir.delete()
            }
        }
        val uris: MutableList<Uri> = ArrayList(path.size)

        val appContext = context as Context
        // The stored Activity, when present, is used for the URIs and the permission grants;
        // otherwise the application context is.
        val target: Context = activity as Activity? ?: appContext
        for (sharedPath in path) {
            val pathToShare = file(sharedPath)
            uris.add(
                ShareFileProvider.getUriForFile(
                    target,
                    (providerAuthority as Lazy<*>).value as String,
                    pathToShare
                )
            )
        }
        val shareIntent = Intent()
        // Only non-blank text with no files goes to shareText; with no files and no usable text,
        // the code falls through to the multiple-stream path with an empty list.
        if (uris.isEmpty() && text != null && !text.isBlank()) {
            shareText(text, subject)
            return
        }
        if (uris.size == 1) {
            val mime = if (mimeTypes != null && mimeTypes.isNotEmpty()) mimeTypes.first() else "*/*"
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = mime
            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.first())
        } else {
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            val mime: String? = when {
                mimeTypes == null || mimeTypes.isEmpty() -> "*/*"
                mimeTypes.size == 1 -> mimeTypes.first()
                else -> {
                    var sameCategoryMime: String? = mimeTypes.first()
                    for (i in 1..mimeTypes.lastIndex) {
                        if (sameCategoryMime != mimeTypes[i]) {
                            if (getMimeTypeCategory(sameCategoryMime) != getMimeTypeCategory(mimeTypes[i])) {
                                sameCategoryMime = "*/*"
                                break
                            } else {
                                sameCategoryMime = "${getMimeTypeCategory(mimeTypes[i])}/*"
                            }
                        }
                    }
                    sameCategoryMime
                }
            }

            shareIntent.type = mime
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }

        text?.let { shareIntent.putExtra(Intent.EXTRA_TEXT, it) }
        subject?.let { shareIntent.putExtra(Intent.EXTRA_SUBJECT, it) }

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The broadcast PendingIntent targets the SharePlusPendingIntent receiver with request
        // code 0; FLAG_UPDATE_CURRENT makes a repeated share reuse and update the same
        // PendingIntent.
        val chooserIntent = Intent.createChooser(
            shareIntent,
            null,
            PendingIntent.getBroadcast(
                appContext,
                0,
                Intent(appContext, SharePlusPendingIntent::class.java),
                ((immutabilityIntentFlags as Lazy<*>).value as Number).toInt() or PendingIntent.FLAG_UPDATE_CURRENT
            ).intentSender
        )

        // Every activity that matches the chooser intent gets read and write access to each URI,
        // in addition to the read grant flag on the intent.
        for (resInfo in target.packageManager.queryIntentActivities(
            chooserIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )) {
            val packageName = resInfo.activityInfo.packageName
            for (uri in uris) {
                target.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
        startChooser(chooserIntent)
    }

    fun getShareDir(): File {
        // Prefers the Activity's cache directory, so the directory cleared and filled in share is
        // the one the URIs point into.
        return File((activity as Activity? ?: context as Context).cacheDir, "share_plus")
    }

    private fun file(path: String): File {
        val pathToShare = File(path)
        val isInShareDir = try {
            // Compares canonical paths so links and ".." segments cannot hide a file already
            // inside the share directory; an IOException while resolving is treated as outside.
            pathToShare.canonicalPath.startsWith(getShareDir().canonicalPath)
        } catch (_: IOException) {
            false
        }
        if (isInShareDir) {
            throw IOException(
                "Shared file can not be located in '" + getShareDir().canonicalPath + "'"
            )
        }
        val shareDir = getShareDir()
        if (!shareDir.exists()) {
            shareDir.mkdirs()
        }
        // Copies are named after the source file, so two paths with the same name would collide
        // without the numbering below.
        var copy = File(shareDir, pathToShare.name)
        // A name already taken in this share gets a number before its extension, so that each path
        // keeps its own copy.
        var number = 1
        while (copy.exists()) {
            // For example a second "report.pdf" becomes "report-1.pdf", then "report-2.pdf";
            // "a.tar.gz" becomes "a.tar-1.gz", since only the last extension is split off.
            copy = File(shareDir, pathToShare.nameWithoutExtension + "-" + number++ + pathToShare.name.removePrefix(pathToShare.nameWithoutExtension))
        }
        // Overwrite is allowed, though the loop has already picked a free name.
        pathToShare.copyTo(copy, true)
        return copy
    }

    /**
     * Builds a plain text chooser with the same PendingIntent setup as share, then goes through
     * startChooser.
     */
    fun shareText(text: String, subject: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        subject?.let { shareIntent.putExtra(Intent.EXTRA_SUBJECT, it) }
        val appContext = context as Context
        val chooserIntent = Intent.createChooser(
            shareIntent,
            null,
            PendingIntent.getBroadcast(
                appContext,
                0,
                Intent(appContext, SharePlusPendingIntent::class.java),
                ((immutabilityIntentFlags as Lazy<*>).value as Number).toInt() or PendingIntent.FLAG_UPDATE_CURRENT
            ).intentSender
        )
        startChooser(chooserIntent)
    }

    fun startChooser(chooserIntent: Intent) {
        val activity = activity as Activity?
        if (activity != null) {
            // With an Activity, the result arrives through onActivityResult under the manager's
            // request code.
            activity.startActivityForResult(chooserIntent, ShareResultManager.REQUEST_CODE)
            return
        }
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val resultManager = manager as ShareResultManager
        // Without an activity no result will arrive, so answer the pending call right away
        if (resultManager.isCalledBack.compareAndSet(false, true)) {
            val callback = resultManager.callback
            if (callback != null) {
                // Reports that no share result is available and clears the callback so it is not
                // answered again.
                callback.success("dev.fluttercommunity.plus/share/unavailable")
                resultManager.callback = null
            }
        }
        (context as Context).startActivity(chooserIntent)
    }

    companion object {
        @JvmField
        var lastRequestId = 0

        @JvmStatic
        fun getMimeTypeCategory(mimeType: String?): String {
            if (mimeType != null && mimeType.contains("/")) {
                return mimeType.substring(0, mimeType.indexOf("/"))
            }
            return "*"
        }
    }
}
