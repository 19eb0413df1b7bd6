/*
 * Holds seven untyped fields whose meaning depends on which constructor filled them, and [mode]
 * selects the role that get() plays. The keyset path runs getOrCreateKeyset → readKeysetBytes,
 * then one of generateKeyset (optionally after getOrCreateMasterKey), readKeysetFromKeystore or
 * parseKeyset, and leaves the result in keysetHandle for KeysetManager. The transcoding path (mode
 * 5) uses getSegment, hasNextSegment and releaseSegment, which hand track indices to each other
 * through keysetName and keysetHandle. Mode 1 and every other mode are factories served by get(),
 * while buildResolutionConfig and buildEncoderConfig check the fields as builder properties before
 * building.
 */
package app.keyset

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaFormat
import android.preference.PreferenceManager
import android.util.Log
import android.util.Range
import android.util.Size
import androidx.camera.core.E_2
import androidx.camera.core.impl.Timebase
import backends.BackendRegistry
import com.google.common.reflect.w_2
import com.google.crypto.tink.internal.J_2
import com.google.crypto.tink.internal.Random
import com.google.crypto.tink.internal.TinkBugException
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.F_2
import com.otaliastudios.transcoder.common.TrackType
import config.Options
import encoding.Hex
import functions.PipelineFactory
import inject.Provider
import keysets.IdStrategy
import keysets.KeyParameters
import keysets.KeyTemplate
import keysets.KeysetData
import keysets.KeysetEntry
import keysets.KeysetInfos
import keysets.KeysetItem
import keystore.Aead
import keystore.KeysetManager
import keystore.KeystoreKeys
import persistence.Callback
import persistence.EventStore
import persistence.HealthMetricsStore
import proto.EncryptedKeyset
import proto.Keyset
import proto.KeyTemplateProto
import providers.ContextProvider
import scheduling.Uploader
import scheduling.WorkScheduler
import sources.TrackSource
import support.Logs
import support.Tracks
import synchronization.SynchronizationGuard
import time.TimeSource
import utils.Logger
import utils.TrackMaps
import videoconfig.VideoConfigs
import java.io.ByteArrayInputStream
import java.io.CharConversionException
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStoreException
import java.security.ProviderException
import java.util.concurrent.Executor

/**
 * Shares its fields between several roles: a keyset manager builder, transcoding segments,
 * CameraX config builders and factories. [mode] selects the role an instance plays.
 */
class EncoderSegmentHolder(@JvmField val mode: Int) :
    com.google.android.datatransport.runtime.dagger.internal.Factory<Any>,
    androidx.core.util.d_2<Any> {

    /**
     * Application Context in the keyset role, the track sources in mode 5, a ContextProvider in
     * mode 1, the input Timebase in mode 2 and the resolution Size in buildResolutionConfig.
     */
    @JvmField
    var context: Any? = null

    /**
     * SharedPreferences key of the stored keyset; in mode 5 it is read by getSegment with g0(type)
     * as the index of the segment that was last created for each track.
     */
    @JvmField
    var keysetName: Any? = null

    /**
     * Preference file name (null means the default shared preferences); otherwise the Tracks in
     * mode 5, the video spec in mode 2, or a backend registry provider in mode 1.
     */
    @JvmField
    var prefFileName: Any? = null

    /**
     * Keystore URI of the master key; when null the keyset is read and written as plain hex. In
     * mode 5 it holds the PipelineFactory, and in mode 2 the surface Size.
     */
    @JvmField
    var masterKeyUri: Any? = null

    /**
     * Aead used to encrypt the stored keyset, which stays null when the keystore is unusable; the
     * Logger in mode 5 and the encoder profile in mode 2.
     */
    @JvmField
    var masterKey: Any? = null

    /**
     * Template that generateKeyset needs; in mode 5 it holds the current segment for each track.
     */
    @JvmField
    var keyTemplate: Any? = null

    /**
     * Result of getOrCreateKeyset; in mode 5 it holds the requested index for each track, which
     * releaseSegment advances and getSegment reads.
     */
    @JvmField
    var keysetHandle: Any? = null

    /**
     * Transcoding role. keysetName starts from -1 and keysetHandle from 0, the two values that
     * getSegment compares when deciding whether to create a segment.
     */
    constructor(
        sources: com.otaliastudios.transcoder.internal.f_2?,
        tracks: Tracks?,
        factory: PipelineFactory?
    ) : this(5) {
        context = sources
        prefFileName = tracks
        masterKeyUri = factory
        masterKey = Logger("Segments", 0, false)
        keyTemplate = com.otaliastudios.transcoder.internal.c_2(null, null)
        keysetName = com.otaliastudios.transcoder.internal.c_2(-1, -1)
        keysetHandle = com.otaliastudios.transcoder.internal.c_2(0, 0)
    }

    /**
     * Uploader-factory role. get() resolves each provider once per call, in the order these
     * arguments are stored.
     */
    constructor(
        contextProvider: ContextProvider?,
        backendRegistryProvider: Provider<*>?,
        eventStoreProvider: Provider<*>?,
        workSchedulerProvider: w_2?,
        executorProvider: Provider<*>?,
        guardProvider: Provider<*>?,
        metricsStoreProvider: Provider<*>?
    ) : this(1) {
        context = contextProvider
        prefFileName = backendRegistryProvider
        masterKeyUri = eventStoreProvider
        masterKey = workSchedulerProvider
        keyTemplate = executorProvider
        keysetName = guardProvider
        keysetHandle = metricsStoreProvider
    }

    /**
     * Video encoder-config role. Note that the fields are assigned in a different order from the
     * parameters.
     */
    constructor(
        mimeType: String?,
        inputTimebase: Timebase?,
        videoSpec: androidx.camera.video.k_2?,
        surfaceSize: Size?,
        videoProfile: androidx.camera.core.impl.i?,
        dynamicRange: E_2?,
        expectedFrameRate: Range<*>?
    ) : this(2) {
        keysetName = mimeType
        context = inputTimebase
        prefFileName = videoSpec
        masterKeyUri = surfaceSize
        masterKey = videoProfile
        keyTemplate = dynamicRange
        keysetHandle = expectedFrameRate
    }

    /**
     * Builder role: every field starts as null and is filled before build is called.
     */
    constructor() : this(6)

    /**
     * Gathers every missing property into one message instead of failing on the first. For
     * example, if both resolution and dynamicRange are null, the message is "Missing required
     * properties: resolution dynamicRange". keysetName carries the Options and is never checked,
     * so it may stay null.
     */
    fun buildResolutionConfig(): androidx.camera.core.impl.m_2 {
        var missingProperties = if ((context as Size?) == null) " resolution" else ""
        if ((prefFileName as Size?) == null) {
            missingProperties += " originalConfiguredResolution"
        }
        if ((masterKeyUri as E_2?) == null) {
            missingProperties += " dynamicRange"
        }
        if ((masterKey as Int?) == null) {
            missingProperties += " sessionType"
        }
        if ((keyTemplate as Range<*>?) == null) {
            missingProperties += " expectedFrameRateRange"
        }
        if ((keysetHandle as Boolean?) == null) {
            missingProperties += " zslDisabled"
        }
        if (missingProperties.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missingProperties")
        }
        return androidx.camera.core.impl.m_2(
            context as Size?,
            prefFileName as Size?,
            masterKeyUri as E_2?,
            masterKey as Int?,
            keyTemplate as Range<*>?,
            keysetName as Options?,
            keysetHandle as Boolean?
        )
    }

    /**
     * Rejects the combination of an AAC mime type with profile -1 only after the config object
     * exists. Other mime types accept -1.
     */
    fun buildEncoderConfig(): androidx.camera.video.internal.encoder.b_2 {
        // Same collection as buildResolutionConfig; masterKey is the profile.
        var missingProperties = if ((keysetName as String?) == null) " mimeType" else ""
        if ((masterKey as Int?) == null) missingProperties += " profile"
        if ((context as Timebase?) == null) {
            missingProperties += " inputTimebase"
        }
        if ((prefFileName as Int?) == null) {
            missingProperties += " bitrate"
        }
        if ((masterKeyUri as Int?) == null) {
            missingProperties += " captureSampleRate"
        }
        if ((keyTemplate as Int?) == null) {
            missingProperties += " encodeSampleRate"
        }
        if ((keysetHandle as Int?) == null) {
            missingProperties += " channelCount"
        }
        if (missingProperties.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missingProperties")
        }
        val mimeType = keysetName as String?
        val profile = masterKey as Int
        val result = androidx.camera.video.internal.encoder.b_2(
            mimeType,
            profile,
            context as Timebase?,
            prefFileName as Int?,
            masterKeyUri as Int?,
            keyTemplate as Int?,
            keysetHandle as Int?
        )
        if (mimeType == MediaFormat.MIMETYPE_AUDIO_AAC && profile == -1) {
            throw IllegalArgumentException(
                "Encoder mime set to AAC, but no AAC profile was provided."
            )
        }
        return result
    }

    /**
     * The method is synchronized on the instance and also on KeysetManager.LOCK, so reading,
     * generating and writing the stored preference never interleave across holders that share the
     * lock.
     */
    @Synchronized
    @Throws(IOException::class, GeneralSecurityException::class)
    fun getOrCreateKeyset(): KeysetManager {
        require((keysetName as String?) != null) { "keysetName cannot be null" }
        val manager: KeysetManager
        synchronized(KeysetManager.LOCK) {
            val serializedKeyset =
                readKeysetBytes(context as Context, keysetName as String?, prefFileName as String?)
            // No stored keyset: one is generated, and it is encrypted only if a master key URI was
            // given and the keystore returned an Aead.
            if (serializedKeyset == null) {
                if ((masterKeyUri as String?) != null) {
                    masterKey = getOrCreateMasterKey()
                }
                keysetHandle = generateKeyset()
            } else if ((masterKeyUri as String?) != null) {
                keysetHandle = readKeysetFromKeystore(serializedKeyset)
            } else {
                keysetHandle = parseKeyset(serializedKeyset)
            }
            // KeysetManager is built from this holder only after keysetHandle has been set by one
            // of the three branches.
            manager = KeysetManager(this)
        }
        return manager
    }

    /** Releases the pipeline of [segment] and requests the next index for its track. */
    fun releaseSegment(segment: com.otaliastudios.transcoder.internal.g_2) {
        // Releases every pipeline step before the source track, so no step still reads from a
        // track that has been released.
        for (step in segment.c.a) {
            (step as com.otaliastudios.transcoder.internal.pipeline.n_2).release()
        }
        val sources = context as com.otaliastudios.transcoder.internal.f_2
        val type = segment.a
        val list = sources.g0(type) as List<*>
        var index = segment.b
        val source = list[index] as TrackSource
        // The source's track is released only when its type is active in Tracks, which mirrors the
        // selectTrack guard in getSegment.
        if (((prefFileName as Tracks).active as com.otaliastudios.transcoder.internal.c_2).C0(type)) {
            source.releaseTrack(type)
        }
        // Requests the following index. For example, finishing segment 2 stores 3, and the next
        // getSegment then creates segment 3.
        index++
        (keysetHandle as com.otaliastudios.transcoder.internal.c_2).a(type, index)
    }

    /**
     * Builds a new keyset from keyTemplate that holds a single primary key with a random id,
     * stores it in SharedPreferences, and returns it as KeysetData. A missing template is reported
     * as a GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    fun generateKeyset(): KeysetData {
        val template = keyTemplate as KeyTemplate?
            ?: throw GeneralSecurityException("cannot read or generate keyset")
        var parameters: KeyParameters? = template.parameters
        if (parameters == null) {
            val templateProto: KeyTemplateProto
            try {
                templateProto =
                    if (parameters is com.google.crypto.tink.internal.m_2) parameters.a.b
                    else (com.google.crypto.tink.internal.u_2.b.h(parameters) as J_2).b
            } catch (e: GeneralSecurityException) {
                throw TinkBugException(
                    "Parsing parameters failed in getProto(). You probably want to call some Tink register function for $parameters",
                    e
                )
            }
            parameters = androidx.camera.core.impl.utils.executor.j_2.m(templateProto.toByteArray())
        }
        // The loops below check for random-id ordering, unique ids and exactly one primary. With
        // the single entry added here, they produce one enabled primary item.
        val entries = ArrayList<KeysetEntry>()
        val serialization = com.google.crypto.tink.internal.n_2.b
        val entry = KeysetEntry(parameters)
        val randomId = IdStrategy.RANDOM
        entry.idStrategy = randomId
        entry.isPrimary = true
        for (other in entries) {
            other.isPrimary = false
        }
        entries.add(entry)
        val items = ArrayList<KeysetItem>(entries.size)
        for (i in 0 until entries.size - 1) {
            if (entries[i].idStrategy === randomId && entries[i + 1].idStrategy !== randomId) {
                throw GeneralSecurityException("Entries with 'withRandomId()' may only be followed by other entries with 'withRandomId()'.")
            }
        }
        val usedIds = HashSet<Int>()
        var primaryId: Int? = null
        for (current in entries) {
            val strategy = current.idStrategy
                ?: throw GeneralSecurityException("No ID was set (with withFixedId or withRandomId)")
            var id: Int
            if (strategy === randomId) {
                // Draw a random non-zero id that is not used yet.
                id = 0
                // Packs four random bytes big-endian into an int. For example, the bytes 00 00 01
                // 02 give 258. Zero, and any id already in usedIds, are drawn again.
                while (id == 0 || usedIds.contains(id)) {
                    id = 0
                    while (id == 0) {
                        val bytes = Random.randBytes(4)
                        id = ((bytes[0].toInt() and 0xff) shl 24) or
                            ((bytes[1].toInt() and 0xff) shl 16) or
                            ((bytes[2].toInt() and 0xff) shl 8) or
                            (bytes[3].toInt() and 0xff)
                    }
                }
            } else {
                id = 0
            }
            if (usedIds.contains(id)) {
                throw GeneralSecurityException("Id $id is used twice in the keyset")
            }
            usedIds.add(id)
            val entryParameters = current.parameters
            // An id is attached to the key only when its parameters require one.
            val idRequirement: Int? = if (entryParameters.hasIdRequirement()) id else null
            val key = com.google.crypto.tink.internal.o_2.b.b(entryParameters, idRequirement)
            val enabled = KeysetData.ENABLED
            val status: KeyStatusType
            // Maps the status constant to KeyStatusType. Any value other than ENABLED, DISABLED or
            // DESTROYED is an IllegalStateException.
            if (KeysetData.ENABLED == enabled) {
                status = KeyStatusType.ENABLED
            } else if (KeysetData.DISABLED == enabled) {
                status = KeyStatusType.DISABLED
            } else {
                if (KeysetData.DESTROYED != enabled) {
                    throw IllegalStateException("Unknown key status")
                }
                status = KeyStatusType.DESTROYED
            }
            val isPrimary = current.isPrimary
            val item = KeysetItem(key, status, id, isPrimary, false, KeysetItem.DEFAULT_HANDLER)
            if (current.isPrimary) {
                if (primaryId != null) {
                    throw GeneralSecurityException("Two primaries were set")
                }
                primaryId = id
            }
            items.add(item)
        }
        // A keyset with no primary cannot be stored, so this is rejected before anything is
        // written.
        if (primaryId == null) {
            throw GeneralSecurityException("No primary was set")
        }
        var handle = w_2(items, serialization)
        // When serialization.a is not empty, every item is copied with a Callback(9) handler, and
        // the handle is rebuilt over the copies together with the first handle.
        if (!serialization.a.isEmpty()) {
            val callback = Callback(9)
            val copies = ArrayList<KeysetItem>(items.size)
            for (item in items) {
                copies.add(
                    KeysetItem(item.key, item.status, item.id, item.isPrimary, item.keyParsingFailed, callback)
                )
            }
            handle = w_2(copies, 25, serialization, handle)
        }
        val appContext = context as Context
        val name = keysetName as String?
        val prefName = prefFileName as String?
        require(name != null) { "keysetName cannot be null" }
        val applicationContext = appContext.applicationContext
        // Uses the same preference file choice as readKeysetBytes, so a later read finds the value
        // written here.
        val editor: SharedPreferences.Editor =
            if (prefName == null) PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            else applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()
        val aead = masterKey as Aead?
        try {
            // With an Aead, the keyset is encrypted with empty associated data and wrapped
            // together with its KeysetInfo in an EncryptedKeyset. Without one, the plain
            // serialized keyset is stored. Both are stored as hex under keysetName.
            if (aead != null) {
                val associatedData = ByteArray(0)
                val keyset = handle.w()
                val encryptedKeyset = aead.encrypt(keyset.toByteArray(), associatedData)
                val builder: F_2 = EncryptedKeyset.newBuilder()
                val encryptedBytes = ByteString.copyFrom(encryptedKeyset)
                builder.g()
                EncryptedKeyset.setEncryptedKeyset(builder.c as EncryptedKeyset, encryptedBytes)
                val keysetInfo = KeysetInfos.create(keyset)
                builder.g()
                EncryptedKeyset.setKeysetInfo(builder.c as EncryptedKeyset, keysetInfo)
                // commit() writes synchronously, and a false result becomes an IOException, which
                // the catch below rethrows as a GeneralSecurityException.
                if (!editor.putString(name, Hex.encode((builder.c() as EncryptedKeyset).toByteArray())).commit()) {
                    throw IOException("Failed to write to SharedPreferences")
                }
            } else if (!editor.putString(name, Hex.encode(handle.w().toByteArray())).commit()) {
                throw IOException("Failed to write to SharedPreferences")
            }
        } catch (e: IOException) {
            throw GeneralSecurityException(e)
        }
        val keysetBuilder = handle.w().toBuilder()
        return KeysetData(keysetBuilder, 2)
    }

    /**
     * Returns false when sources.C0(type) is false, and true when no current segment exists yet.
     * Otherwise it returns false only for a finished segment at or past the last index. With three
     * sources (lastIndex 2), a finished segment 1 gives true and a finished segment 2 gives false.
     */
    fun hasNextSegment(type: TrackType): Boolean {
        val sources = context as com.otaliastudios.transcoder.internal.f_2
        if (sources.C0(type)) {
            val current = keyTemplate as com.otaliastudios.transcoder.internal.c_2
            val message = "hasNext($type): segment=${TrackMaps.getOrNull(current, type)}" +
                " lastIndex=${(TrackMaps.getOrNull(sources, type) as List<*>?)?.lastIndex}" +
                " canAdvance=${(TrackMaps.getOrNull(current, type) as com.otaliastudios.transcoder.internal.g_2?)?.b()}"
            (masterKey as Logger).verbose(message)
            val segment = TrackMaps.getOrNull(current, type) as com.otaliastudios.transcoder.internal.g_2?
            if (segment != null) {
                // A missing source list for the track also ends the track.
                val lastIndex = (TrackMaps.getOrNull(sources, type) as List<*>?)?.lastIndex ?: return false
                if (!segment.b() && segment.b >= lastIndex) {
                    // Current segment can't advance anymore and there are no more segments.
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns the segment to pump data into for [type], creating the requested one
     * when its index is ahead of the current one.
     */
    fun getSegment(type: TrackType): com.otaliastudios.transcoder.internal.g_2? {
        // Compares the last created index with the requested index. A request may never move
        // backwards.
        val currentIndex = keysetName as com.otaliastudios.transcoder.internal.c_2
        val lastIndex = (currentIndex.g0(type) as Number).toInt()
        val nextIndex = ((keysetHandle as com.otaliastudios.transcoder.internal.c_2).g0(type) as Number).toInt()
        check(nextIndex >= lastIndex) {
            "Requested index $nextIndex smaller than $lastIndex."
        }
        val current = keyTemplate as com.otaliastudios.transcoder.internal.c_2
        // Requested index ahead of the current one: a new segment is created. If no source exists
        // at that index, this returns null without recording the index.
        if (nextIndex > lastIndex) {
            val sources = context as com.otaliastudios.transcoder.internal.f_2
            val list = sources.g0(type) as List<*>
            val source = list.getOrNull(nextIndex) as TrackSource? ?: return null
            (masterKey as Logger).info("tryCreateSegment($type, $nextIndex): created!")
            val tracks = prefFileName as Tracks
            val active = tracks.active as com.otaliastudios.transcoder.internal.c_2
            // Track selection happens only for active types, and a source that also appears in the
            // other track's list is selected for that track as well.
            if (active.C0(type)) {
                source.selectTrack(type)
                val otherTrack = when (type) {
                    TrackType.AUDIO -> TrackType.VIDEO
                    TrackType.VIDEO -> TrackType.AUDIO
                }
                // A source shared with the other track is selected for it as well.
                if (active.C0(otherTrack)) {
                    val other = sources.g0(otherTrack) as List<*>
                    if (other.any { it === source }) {
                        source.selectTrack(otherTrack)
                    }
                }
            }
            // The index is recorded before the pipeline is built, so a later call with the same
            // indices returns this segment instead of creating it again.
            currentIndex.a(type, nextIndex)
            val status = (tracks.statuses as com.otaliastudios.transcoder.internal.c_2).g0(type)
            val format = (tracks.formats as com.otaliastudios.transcoder.internal.c_2).g0(type)
            val pipeline = (masterKeyUri as PipelineFactory)
                .invoke(type, nextIndex, status, format) as com.otaliastudios.transcoder.internal.pipeline.e_2
            val segment = com.otaliastudios.transcoder.internal.g_2(type, nextIndex, pipeline)
            current.a(type, segment)
            return segment
        }
        // When the indices are equal a segment must already be stored. It is returned while b()
        // still reports that it can advance.
        if ((current.g0(type) as com.otaliastudios.transcoder.internal.g_2).b()) {
            return current.g0(type) as com.otaliastudios.transcoder.internal.g_2
        }
        // The current segment is done: release it and move on to the next one.
        releaseSegment(current.g0(type) as com.otaliastudios.transcoder.internal.g_2)
        // releaseSegment has advanced the requested index, so this call takes the creating branch.
        // It recurses once for each finished segment.
        return getSegment(type)
    }

    /**
     * Mode 1 builds an Uploader from its providers. Every other mode falls through to building a
     * video encoder config from the mode-2 fields.
     */
    override fun get(): Any {
        return when (mode) {
            1 -> {
                val appContext = (context as ContextProvider).value as Context?
                val backendRegistry = (prefFileName as Provider<*>).get() as BackendRegistry?
                val eventStore = (masterKeyUri as Provider<*>).get() as EventStore?
                val workScheduler = (masterKey as w_2).get() as WorkScheduler?
                val executor = (keyTemplate as Provider<*>).get() as Executor?
                val guard = (keysetName as Provider<*>).get() as SynchronizationGuard?
                val clock = TimeSource(8)
                // The two clocks are created fresh on each call; they are not taken from the
                // providers.
                val uptimeClock = TimeSource(7)
                val metricsStore = (keysetHandle as Provider<*>).get() as HealthMetricsStore?
                Uploader(appContext, backendRegistry, eventStore, workScheduler, executor, guard, clock, uptimeClock, metricsStore)
            }
            else -> {
                // The expected frame-rate range may be null and is passed on as null to the
                // frame-rate resolution.
                val frameRateRange = keysetHandle as Range<*>?
                val videoSpec = prefFileName as androidx.camera.video.k_2
                val frameRates = VideoConfigs.resolveFrameRates(videoSpec, frameRateRange)
                val captureRate = frameRates.capture
                val encodeRate = frameRates.encode
                Logs.debug(
                    "VidEncVdPrflRslvr",
                    "Resolved VIDEO frame rates: Capture frame rate = " + captureRate + "fps. Encode frame rate = " + encodeRate +
                        "fps."
                )
                Logs.debug("VidEncVdPrflRslvr", "Using resolved VIDEO bitrate from EncoderProfiles")
                val profile = masterKey as androidx.camera.core.impl.i
                val profileBitrate = profile.c
                val bitDepth = (keyTemplate as E_2).b
                val surfaceSize = masterKeyUri as Size
                val width = surfaceSize.width
                val height = surfaceSize.height
                val profileFrameRate = profile.f
                val specBitrate = videoSpec.c
                // The bitrate is derived from the profile's values, the bit depth, the surface
                // size, the resolved encode rate and the spec's bitrate, through
                // VideoConfigs.resolveBitrate.
                val bitrate = VideoConfigs.resolveBitrate(
                    profileBitrate, bitDepth, profile.h, frameRates.encode, profile.d, width,
                    profile.e, height, profileFrameRate, specBitrate
                )
                val mimeType = keysetName as String?
                val profileValue = profile.g
                val dataSpace = VideoConfigs.resolveDataSpace(profileValue, mimeType)
                val builder = androidx.camera.video.internal.encoder.d_2.d()
                builder.a = mimeType
                // A null timebase fails here with the same message style that the config builder
                // uses.
                val inputTimebase = context as Timebase? ?: throw NullPointerException("Null inputTimebase")
                builder.c = inputTimebase
                builder.d = surfaceSize
                builder.j = bitrate
                builder.g = captureRate
                builder.h = encodeRate
                builder.b = profileValue
                builder.f = dataSpace
                builder.a()
            }
        }
    }

    /**
     * Tries to decrypt the stored bytes with the keystore Aead for masterKeyUri. Whenever the
     * keystore or decryption fails, it retries the same bytes as a plain keyset.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun readKeysetFromKeystore(bs: ByteArray): KeysetData {
        // If the Aead cannot be obtained, masterKey keeps its earlier value. If the plaintext
        // parse then fails with an IOException, the original keystore error is rethrown instead.
        try {
            masterKey = KeystoreKeys().getAead(masterKeyUri as String?)
        } catch (e: GeneralSecurityException) {
            try {
                val keyset = parseKeyset(bs)
                Log.w("a", "cannot use Android Keystore, it'll be disabled", e)
                return keyset
            } catch (e2: IOException) {
                throw e
            }
        } catch (e: ProviderException) {
            try {
                val keyset = parseKeyset(bs)
                Log.w("a", "cannot use Android Keystore, it'll be disabled", e)
                return keyset
            } catch (e2: IOException) {
                throw e
            }
        }
        // Decryption uses empty associated data, which matches the encryption in generateKeyset.
        try {
            val associatedData = ByteArray(0)
            val handle = androidx.camera.core.impl.utils.q.M(
                KeysetData(ByteArrayInputStream(bs), 1),
                masterKey as Aead?,
                associatedData
            )
            return KeysetData(handle.w().toBuilder(), 2)
        } catch (e: IOException) {
            try {
                return parseKeyset(bs)
            } catch (e2: IOException) {
                throw e
            }
        } catch (e: GeneralSecurityException) {
            try {
                return parseKeyset(bs)
            } catch (e2: IOException) {
                throw e
            }
        }
    }

    /**
     * Returns null, so that the keyset is stored unencrypted, when the key cannot be generated or
     * a freshly generated key cannot be used. A key that already existed but is unusable is a
     * KeyStoreException instead.
     */
    @Throws(KeyStoreException::class)
    fun getOrCreateMasterKey(): Aead? {
        val keys = KeystoreKeys()
        val generated: Boolean
        try {
            // generated records whether this call created the key, which decides between the null
            // fallback and the exception below.
            generated = KeystoreKeys.generateIfAbsent(masterKeyUri as String?)
        } catch (e: GeneralSecurityException) {
            Log.w("a", "cannot use Android Keystore, it'll be disabled", e)
            return null
        } catch (e: ProviderException) {
            Log.w("a", "cannot use Android Keystore, it'll be disabled", e)
            return null
        }
        try {
            return keys.getAead(masterKeyUri as String?)
        } catch (e: GeneralSecurityException) {
            if (!generated) {
                throw KeyStoreException("the master key $masterKeyUri exists but is unusable", e)
            }
            Log.w("a", "cannot use Android Keystore, it'll be disabled", e)
            return null
        } catch (e: ProviderException) {
            if (!generated) {
                throw KeyStoreException("the master key $masterKeyUri exists but is unusable", e)
            }
            Log.w("a", "cannot use Android Keystore, it'll be disabled", e)
            return null
        }
    }

    companion object {
        @JvmStatic
        @Throws(CharConversionException::class)
        fun readKeysetBytes(
            context: Context,
            keysetName: String?,
            prefFileName: String?,
        ): ByteArray? {
            // Returns null when nothing is stored under keysetName. A stored value that is not a
            // string (ClassCastException) or not valid hex (IllegalArgumentException) becomes a
            // CharConversionException.
            require(keysetName != null) { "keysetName cannot be null" }
            val applicationContext = context.applicationContext
            val pref: SharedPreferences =
                if (prefFileName == null) PreferenceManager.getDefaultSharedPreferences(applicationContext)
                else applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
            return try {
                val keysetValue = pref.getString(keysetName, null) ?: return null
                Hex.decode(keysetValue)
            } catch (e: ClassCastException) {
                throw CharConversionException(
                    "can't read keyset; the pref value $keysetName is not a valid hex string"
                )
            } catch (e: IllegalArgumentException) {
                throw CharConversionException(
                    "can't read keyset; the pref value $keysetName is not a valid hex string"
                )
            }
        }

        /**
         * Parses the bytes as an unencrypted Keyset protobuf without extensions and closes the
         * stream even when parsing fails. The result is wrapped the same way as a generated
         * keyset.
         */
        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun parseKeyset(bs: ByteArray): KeysetData {
            val inputStream = ByteArrayInputStream(bs)
            val keyset: Keyset
            try {
                keyset = Keyset.parseFrom(inputStream, ExtensionRegistryLite.getEmptyRegistry())
            } finally {
                inputStream.close()
            }
            val handle = w_2.s(keyset)
            return KeysetData(handle.w().toBuilder(), 2)
        }
    }
}
