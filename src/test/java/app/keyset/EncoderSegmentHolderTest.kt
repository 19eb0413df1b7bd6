/*
 * Tests EncoderSegmentHolder in its separate roles under Robolectric. These are keyset creation
 * and storage in the "keys" preferences, the hand-over of per-track segments between sources,
 * required-property checks of the resolution and encoder config builders, an uploader factory, and
 * a video encoder config. Each test builds a fresh holder through the constructor or properties
 * its role uses. The same properties therefore carry different kinds of values from test to test,
 * and only the assertions show what each one feeds.
 */
package app.keyset

import android.content.Context
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.SystemClock
import android.util.Range
import android.util.Size
import androidx.camera.core.E_2
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.i
import androidx.camera.video.k_2
import androidx.camera.video.internal.encoder.d_2
import com.google.common.reflect.w_2
import com.google.crypto.tink.proto.EncryptedKeyset
import com.google.crypto.tink.proto.OutputPrefixType
import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.common.TrackType.AUDIO
import com.otaliastudios.transcoder.common.TrackType.VIDEO
import com.otaliastudios.transcoder.internal.c_2
import com.otaliastudios.transcoder.internal.f_2
import com.otaliastudios.transcoder.internal.pipeline.e_2
import com.otaliastudios.transcoder.internal.pipeline.n_2
import devicekeystore.AndroidKeyStoreStandIn
import encoding.Hex
import inject.Provider
import keysets.KeyParameters
import keysets.KeyTemplate
import keystore.KeysetManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import providers.ContextProvider
import scheduling.Uploader
import sources.TrackSource
import support.Tracks
import java.io.CharConversionException
import java.security.GeneralSecurityException
import java.security.Security
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Application whose "keys" SharedPreferences file the keyset holders read
 * and write.
 */
@RunWith(RobolectricTestRunner::class)
class EncoderSegmentHolderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("keys", Context.MODE_PRIVATE)

    /**
     * Every holder shares the "keys" file and an AES-GCM template with 32-byte keys and TINK
     * prefixes. The name picks the preference entry, and a uri asks for a master key from the
     * device keystore.
     */
    private fun keysetHolder(name: String?, uri: String? = null) = EncoderSegmentHolder().apply {
        context = this@EncoderSegmentHolderTest.context
        keysetName = name
        prefFileName = "keys"
        masterKeyUri = uri
        keyTemplate = KeyTemplate(KeyParameters("type.googleapis.com/google.crypto.tink.AesGcmKey", 32, OutputPrefixType.TINK))
    }

    /**
     * Keysets are compared as protos, so key ids and key material must match exactly.
     */
    private fun KeysetManager.keys() = keyset.handle().w().proto

    @Test
    fun keysetIsGeneratedStoredAsHexAndReadBack() {
        // The first call finds no entry, so it generates and stores a keyset; without a uri there
        // is no master key.
        val first = keysetHolder("plain").getOrCreateKeyset()
        assertNull(first.masterKey)
        val key = first.keys().keyList.single()
        assertEquals(32, key.keyData.value.size())
        assertNotEquals(0, key.keyId)
        // The stored text is the hex form of the serialized keyset, so parseKeyset on the decoded
        // bytes gives the same keyset back.
        val stored = Hex.decode(prefs.getString("plain", null)!!)
        assertEquals(first.keys(), EncoderSegmentHolder.parseKeyset(stored).handle().w().proto)
        // A second holder with the same name reads the stored keyset instead of generating one,
        // while a different name gets fresh key material.
        assertEquals(first.keys(), keysetHolder("plain").getOrCreateKeyset().keys())
        assertNotEquals(key.keyData, keysetHolder("other").getOrCreateKeyset().keys().getKey(0).keyData)
    }

    @Test
    fun keysetIsEncryptedWithTheDeviceKeystore() {
        // No device keystore: stored plain.
        assertNull(keysetHolder("noKeystore", "android-keystore://master").getOrCreateKeyset().masterKey)
        // The provider is registered only for this block and removed by the name AndroidKeyStore
        // in finally. Security providers are global to the JVM, so it would otherwise reach other
        // tests.
        Security.addProvider(AndroidKeyStoreStandIn())
        try {
            val first = keysetHolder("encrypted", "android-keystore://master").getOrCreateKeyset()
            val stored = prefs.getString("encrypted", null)!!
            val material = Hex.encode(first.keys().getKey(0).keyData.value.toByteArray())
            // The key material in hex must not appear in the stored text.
            assertFalse(stored.contains(material))
            // The stored bytes parse as an EncryptedKeyset whose readable info still names the
            // primary key id.
            val encrypted = EncryptedKeyset.parseFrom(Hex.decode(stored))
            assertEquals(first.keys().primaryKeyId, encrypted.keysetInfo.getKeyInfo(0).keyId)
            // Reading back through the master key yields the original keyset.
            assertEquals(first.keys(), keysetHolder("encrypted", "android-keystore://master").getOrCreateKeyset().keys())
        } finally {
            Security.removeProvider("AndroidKeyStore")
        }
    }

    @Test
    fun keysetErrors() {
        // Stored text that is not hex fails during hex decoding with CharConversionException
        // rather than being regenerated.
        prefs.edit().putString("bad", "not hex").commit()
        assertThrows(CharConversionException::class.java) { keysetHolder("bad").getOrCreateKeyset() }
        // A null keyset name is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { keysetHolder(null).getOrCreateKeyset() }
        val noTemplate = keysetHolder("none").apply { keyTemplate = null }
        // With no stored keyset and no template there is nothing to read or generate, and the
        // error says so.
        val error = assertThrows(GeneralSecurityException::class.java) { noTemplate.getOrCreateKeyset() }
        assertEquals("cannot read or generate keyset", error.message)
    }

    /**
     * A pipeline step that logs its release; the tests set endOfStream to end the current segment.
     */
    private class Step(val calls: MutableList<String>) : n_2 {
        override var endOfStream = false
        override fun release() {
            calls += "release step"
        }
    }

    @Test
    fun segmentsFollowTheSources() {
        val calls = ArrayList<String>()
        fun source(name: String) = object : TrackSource {
            override fun selectTrack(type: TrackType) {
                calls += "select $name $type"
            }
            override fun releaseTrack(type: TrackType) {
                calls += "release $name $type"
            }
        }
        val steps = ArrayList<Step>()
        // With these tracks and sources AUDIO has no next segment, and the VIDEO pipeline receives
        // status compress and format h264, as the expected log shows.
        val tracks = Tracks(c_2("compress", null), c_2("compress", null), c_2("h264", null))
        // Sources a and b serve the VIDEO segments in turn.
        val sources = f_2(listOf(source("a"), source("b")), emptyList())
        // The factory logs its arguments and returns a one-step pipeline, keeping each step so the
        // test can end it.
        val holder = EncoderSegmentHolder(sources, tracks) { type, index, status, format ->
            calls += "pipeline $type $index $status $format"
            e_2(listOf(Step(calls).also { steps += it }))
        }
        assertFalse(holder.hasNextSegment(AUDIO))
        assertTrue(holder.hasNextSegment(VIDEO))
        // Until its step ends, repeated getSegment calls return the same segment without
        // rebuilding it.
        assertSame(holder.getSegment(VIDEO), holder.getSegment(VIDEO))
        // Ending the step makes the next getSegment release that step and source a, then select b
        // and build the pipeline with index 1.
        steps[0].endOfStream = true
        assertEquals(1, holder.getSegment(VIDEO)!!.b)
        assertEquals(
            listOf("select a VIDEO", "pipeline VIDEO 0 compress h264", "release step", "release a VIDEO", "select b VIDEO", "pipeline VIDEO 1 compress h264"),
            calls
        )
        assertTrue(holder.hasNextSegment(VIDEO))
        steps[1].endOfStream = true
        // Once the last source's step has ended there is no next segment, and getSegment returns
        // null.
        assertFalse(holder.hasNextSegment(VIDEO))
        assertNull(holder.getSegment(VIDEO))
        // A source first in both active types is selected for both; an inactive type is neither selected nor released.
        calls.clear()
        val shared = source("s")
        EncoderSegmentHolder(f_2(listOf(shared), listOf(shared)), Tracks(c_2(1, 1), c_2(1, 1), c_2(1, 1))) { _, _, _, _ -> e_2(listOf()) }.getSegment(VIDEO)
        val idle = EncoderSegmentHolder(f_2(listOf(source("i")), emptyList()), Tracks(c_2(null, null), c_2(1, 1), c_2(1, 1))) { _, _, _, _ -> e_2(listOf()) }
        idle.releaseSegment(idle.getSegment(VIDEO)!!)
        assertEquals(listOf("select s VIDEO", "select s AUDIO"), calls)
    }

    @Test
    fun resolutionConfigNamesMissingProperties() {
        // The resolution config checks its required properties when it is built and names all the
        // missing ones in one message.
        val holder = EncoderSegmentHolder()
        // These four assignments leave exactly resolution and dynamicRange unset, as the message
        // shows.
        holder.prefFileName = Size(640, 480)
        holder.masterKey = 0
        holder.keyTemplate = Range(30, 30)
        holder.keysetHandle = false
        val error = assertThrows(IllegalStateException::class.java) { holder.buildResolutionConfig() }
        assertEquals("Missing required properties: resolution dynamicRange", error.message)
        // Setting context and masterKeyUri completes the config, and the Size given to context
        // comes back as the resolution.
        holder.context = Size(320, 240)
        holder.masterKeyUri = E_2(1, 8)
        assertEquals(Size(320, 240), holder.buildResolutionConfig().resolution)
    }

    @Test
    fun encoderConfigNamesMissingPropertiesAndNeedsAacProfile() {
        val holder = EncoderSegmentHolder()
        // An empty holder lists all seven required encoder properties in one message, in this
        // fixed order.
        val error = assertThrows(IllegalStateException::class.java) { holder.buildEncoderConfig() }
        assertEquals(
            "Missing required properties: mimeType profile inputTimebase bitrate captureSampleRate encodeSampleRate channelCount",
            error.message
        )
        // Six assignments fill every property except profile; the 44100 put into keyTemplate later
        // reads back as encodeSampleRate.
        holder.keysetName = MediaFormat.MIMETYPE_AUDIO_AAC
        holder.context = Timebase.UPTIME
        holder.prefFileName = 64000
        holder.masterKeyUri = 48000
        holder.keyTemplate = 44100
        holder.keysetHandle = 2
        val noProfile = assertThrows(IllegalStateException::class.java) { holder.buildEncoderConfig() }
        assertEquals("Missing required properties: profile", noProfile.message)
        holder.masterKey = -1
        // With the AAC mime type, a profile of -1 passes the missing-property check but is
        // rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { holder.buildEncoderConfig() }
        holder.masterKey = 2
        // Profile 2 is accepted, and the build succeeds.
        assertEquals(44100, holder.buildEncoderConfig().encodeSampleRate)
    }

    @Test
    fun uploaderFactoryResolvesProvidersOnEachCall() {
        var calls = 0
        // Each provider counts its calls, so the total shows how often the factory resolves them.
        fun <T> provider(value: T) = Provider { calls++; value }
        val store = object : persistence.EventStore {}
        // There are six counted providers plus a ContextProvider, and one of the providers goes in
        // through w_2.
        val holder = EncoderSegmentHolder(
            ContextProvider(context), provider(object : backends.BackendRegistry {}), provider(store),
            w_2(provider(object : scheduling.WorkScheduler {})), provider(java.util.concurrent.Executor { it.run() }),
            provider(object : synchronization.SynchronizationGuard {}), provider(object : persistence.HealthMetricsStore {})
        )
        val first = holder.get() as Uploader
        val second = holder.get() as Uploader
        // Two get calls resolve all six providers each, 2 × 6 = 12, so nothing is cached between
        // calls.
        assertEquals(12, calls)
        // Each get builds a new Uploader, yet the event store is the provider's single object.
        assertNotSame(first, second)
        assertSame(store, second.eventStore)
        // Equality with elapsedRealtime relies on Robolectric's SystemClock not moving between the
        // two reads.
        assertEquals(SystemClock.elapsedRealtime(), first.uptimeClock.getTime())
        // The wall clock only has to fall within the last minute.
        assertTrue(System.currentTimeMillis() - first.clock.getTime() in 0..60_000)
    }

    @Test
    fun videoConfigScalesAndClampsBitrate() {
        // Only the timebase and the bitrate range change between calls; every other argument stays
        // fixed.
        fun holder(timebase: Timebase?, bitrates: Range<Int>) = EncoderSegmentHolder(
            MediaFormat.MIMETYPE_VIDEO_HEVC, timebase, k_2(Range(1, 20), bitrates), Size(1280, 720),
            i(10_000_000, 30, 1920, 1080, CodecProfileLevel.HEVCProfileMain10, 10),
            E_2(2, 10), Range(24, 24)
        )
        // Capture follows the expected 24 fps while encoding is clamped to 20, and the bitrate is
        // scaled with 20, not 24.
        val config = holder(Timebase.UPTIME, Range(1_000_000, 5_000_000)).get() as d_2
        assertEquals(24, config.captureFrameRate)
        assertEquals(20, config.encodeFrameRate)
        // 10 Mb/s * 20/30 fps * 1280/1920 * 720/1080
        assertEquals(2_962_962, config.bitrate)
        assertEquals(MediaFormat.COLOR_STANDARD_BT2020, config.dataSpace.standard)
        // The unclamped product, 2,962,962.96, is truncated and fits inside 1 to 5 Mb/s unchanged;
        // with an upper bound of 2 Mb/s the same product is clamped to 2,000,000.
        assertEquals(2_000_000, (holder(Timebase.UPTIME, Range(1_000_000, 2_000_000)).get() as d_2).bitrate)
        // A null timebase fails when get builds the config, and the message names inputTimebase.
        val error = assertThrows(NullPointerException::class.java) { holder(null, Range(1, 2)).get() }
        assertEquals("Null inputTimebase", error.message)
    }
}
