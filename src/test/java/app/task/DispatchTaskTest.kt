/*
 * Runs DispatchTask once per kind number and checks what each kind does to its target and payload.
 * Helpers build a player with recording listeners, a completer paired with its future, and an
 * observer that records values and errors. Executors that run tasks inline, Robolectric services
 * and handler threads make every effect visible as soon as run returns, except kind 12, which
 * joins its thread first.
 */
package app.task

import access.PermissionGroup
import android.app.job.JobParameters
import android.os.HandlerThread
import android.os.Parcel
import androidx.camera.camera2.internal.a1_2
import androidx.camera.camera2.internal.o_2
import androidx.camera.core.A0_2
import androidx.camera.core.K0_2
import androidx.camera.core.q
import androidx.camera.core.r0_2
import androidx.camera.core.v0_2
import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.C_2
import androidx.camera.core.impl.H_2
import androidx.camera.core.impl.O_2
import androidx.camera.core.impl.S_2
import androidx.camera.core.impl.c0_2
import androidx.camera.core.impl.d0_2
import androidx.camera.core.impl.i0_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.utils.r_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.U_2
import androidx.media3.common.*
import androidx.media3.exoplayer.*
import androidx.media3.exoplayer.hls.k_2
import bridge.PendingCall
import callbacks.EventCallback
import com.google.common.util.concurrent.ListenableFuture
import cameras.CameraRegistry
import capture.CaptureClient
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import common.VideoEventBridge
import data.DataItem
import events.EventAction
import events.EventCollector
import events.VideoSizeEvent
import job.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import playback.PlaybackUpdate
import player.PlayerEventRelay
import plugin.share.BlockingTask
import scheduler.JobDispatcher
import source.PeriodKey
import source.SourceReceiver
import state.CameraStateHolder
import stream.QueueSlot
import util.ValueSink
import video.VideoOutputHost
import java.util.concurrent.*
import androidx.camera.camera2.internal.d0_2 as Camera
import androidx.media3.common.Z_2 as VideoSize
import androidx.media3.exoplayer.Z_2 as Message
import androidx.media3.exoplayer.hls.q as HlsPeriod

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    /**
     * Each task is built and run directly on the test thread.
     */
    private fun run(kind: Int, target: Any?, payload: Any?) = DispatchTask(kind, target, payload).run()
    private fun player(items: List<x_2> = listOf()) = y_2(W_2(N_2(mapOf("old" to 0L)), PeriodKey("old"), 0, 0), items)
    /**
     * Records each listener call as two consecutive entries, so event ids and values alternate.
     */
    private fun events(p: y_2) = ArrayList<Any>().also { e -> p.n.listeners += y_2.Listener { f, v -> e += f; e += v } }
    /**
     * Sets the reading period to "read" first so that the events carry it; each call adds three
     * entries: period, id, value.
     */
    private fun sent(p: y_2) = ArrayList<Any?>().also { e ->
        p.t.periodTracker.readingPeriod = PeriodKey("read")
        p.t.listeners += EventCollector.Listener { s, id, v -> e += s.period; e += id; e += v }
    }
    /**
     * CallbackToFutureAdapter.getFuture calls the lambda at once, so completer is already set when
     * the pair is returned.
     */
    private fun newCompleter(): Pair<CallbackToFutureAdapter.Completer<Any?>, ListenableFuture<Any?>> {
        lateinit var completer: CallbackToFutureAdapter.Completer<Any?>
        return CallbackToFutureAdapter.getFuture { completer = it; "test" }.let { completer to it }
    }
    private inline fun <reified T : Throwable> fails(noinline block: () -> Unit): T = assertThrows(T::class.java, block)
    /**
     * Records accepted values, throws ExecutionException for "bad", and records only the class of
     * any error it is sent.
     */
    private fun observer(got: MutableList<Any?>) = object : l0_2 {
        override fun a(value: Any?) = if (value == "bad") throw ExecutionException(null) else got += value
        override fun onError(error: Throwable) { got += error.javaClass }
    }

    @Test fun kind0() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // JobParameters made from a blank Parcel are enough; afterwards the shadow reports the job
        // finished with no reschedule.
        run(0, service, JobParameters.CREATOR.createFromParcel(Parcel.obtain()))
        shadowOf(service).run { assertEquals(listOf(true, false), listOf(getIsJobFinished(), getIsRescheduleNeeded())) }
    }

    @Test fun kind1() {
        // A PermissionGroup target with a real state runs; with no target, a null state throws
        // NullPointerException and a string state ClassCastException.
        run(1, PermissionGroup(listOf("camera")), Camera(CameraStateHolder()))
        fails<NullPointerException> { run(1, null, Camera(null)) }
        fails<ClassCastException> { run(1, null, Camera("state")) }
    }

    @Test fun kinds2_3_10() {
        val (got, item, list) = Triple(ArrayList<Any?>(), DataItem(), arrayListOf(1))
        // Each of these kinds hands its payload to the target's single method, in run order.
        run(2, ValueSink<Any?> { got += it }, "value")
        run(3, SourceReceiver { got += it }, item)
        run(10, PendingCall { got += it }, list)
        assertEquals(listOf("value", item, list), got)
    }

    @Test fun kind4() {
        val seen = ArrayList<Any?>()
        lateinit var slot: JobSlot
        // lateinit lets the slot's callback read the slot itself.
        slot = JobSlot { seen += slot.current }
        val entry = JobEntry({ seen += slot.current }, null, 1)
        run(4, slot, entry)
        // The first recording sees no current entry and the second sees entry, which stays current
        // after the run.
        assertEquals(listOf(null, entry, entry), seen + slot.current)
    }

    @Test fun kind5() {
        val (slot, other, busy) = Triple(JobSlot {}, JobSlot {}, JobSlot {})
        slot.current = JobEntry({}, JobHandle(JobState.FINISHED), "old")
        busy.current = JobEntry({}, JobHandle(JobState.RUNNING), "encode")
        val (first, second, third) = Triple(JobEntry({}, null, 1), JobEntry({}, null, 2), JobEntry({}, null, 3))
        // Before the run, slot's job has finished, busy's is still running, three entries are
        // waiting and slot is pending.
        val jobs = JobDispatcher().apply { byId["old"] = slot.current; byId["encode"] = busy.current; pending += slot; active += listOf(other, busy); waiting += listOf(first, second, third) }
        run(5, jobs, slot)
        // After the run, pending is empty and all three slots are active. The finished "old" has
        // left byId, first and second went in order to slot and other, busy kept "encode", and
        // third still waits.
        assertEquals(listOf(setOf<Any>(), setOf(slot, other, busy), setOf(1, 2, "encode"), first, second, "encode", listOf(third)),
            jobs.run { listOf(pending, active, byId.keys, slot.current, other.current, busy.current!!.id(), waiting.toList()) })
    }

    @Test fun kinds6_11_14_15() {
        val (told, size, request) = Triple(ArrayList<Any>(), VideoSize(), K0_2())
        val (client, reader) = CaptureClient(r0_2(4, 4, 35, 1)) to r0_2(4, 4, 35, 1)
        // Kinds 6 and 15 pass the payload to the target's listener; kinds 11 and 14 pass the
        // target itself to the payload callback.
        run(6, VideoEventBridge(VideoOutputHost { told += it }), size)
        run(11, client, c0_2 { told += it })
        run(14, reader, c0_2 { told += it })
        run(15, v0_2 { told += it }, request)
        assertEquals(listOf(size, client, reader, request), told)
    }

    @Test fun kinds7_8_9() {
        val p = player()
        val (events, sent) = events(p) to sent(p)
        val (size, format, counters) = Triple(VideoSize(), n_2(), f_2())
        val relay = PlayerEventRelay(v_2(p))
        // After kind 7, p.c0 is the size, and the listener got id 25 with a VideoSizeEvent.
        run(7, relay, size)
        assertEquals(listOf(size, 25, VideoSizeEvent(size)), listOf(p.c0) + events)
        // The three-argument constructor takes no kind number, and afterwards p.O is the format.
        DispatchTask(relay, format, g_2()).run()
        assertSame(format, p.O)
        // After kind 9, p.O is null again and the collector holds two events on the reading
        // period: id 1017 with EventAction(4), then id 1020 with an EventCallback that carries
        // counters.
        run(9, relay, counters)
        // The stamp is taken from the recorded event, so only the other fields are fixed by the
        // test.
        val (read, stamp) = PeriodKey("read") to (sent[5] as EventCallback).stamp
        assertEquals(listOf(null, read, 1017, EventAction(4), read, 1020, EventCallback(stamp, counters, 3)), listOf(p.O) + sent)
    }

    @Test fun kind12() {
        // One camera is available and opened, with a listener, a callback and a count of 1.
        val registry = CameraRegistry().apply { available += "0"; opened += "0"; listeners += 1; callbacks += 2; count = 1 }
        val (manager, executor, done) = Triple(o_2.Manager(), q(Executors.newSingleThreadExecutor()), newCompleter())
        val thread = HandlerThread("camera").apply { start() }
        // Afterwards every registry collection is empty, the count is 0, the manager is released,
        // the executor is shut down, the thread has ended and the completer's future is done with
        // null.
        run(12, androidx.camera.core.y_2(o_2(registry, manager), executor, thread), done.first)
        // Waits up to five seconds for the handler thread to end before isAlive is checked.
        thread.join(5000)
        assertEquals(listOf("[][][][]0", true, true, false, true, null), listOf(registry.run { "$available$opened$listeners$callbacks$count" }, manager.released, executor.c.isShutdown, thread.isAlive, done.second.isDone, done.second.get()))
    }

    @Test fun kind13() {
        val closed = ArrayList<String>()
        fun reader(name: String) = A0_2(object : d0_2 by r0_2(1, 1, 35, 1) { override fun close() { closed += name } })
        // Kind 13 closes the target's reader and then the payload's; with a null payload it closes
        // only the target's.
        run(13, reader("a"), reader("b"))
        run(13, reader("c"), null)
        assertEquals(listOf("a", "b", "c"), closed)
    }

    @Test fun kinds17_16() {
        val (camera, state) = B_2() to C_2()
        run(17, camera.p(), state)
        camera.p().j().value = "open"
        // state keeps "open", set between the two runs, and does not take "closed", set after kind
        // 16.
        run(16, camera, state)
        camera.p().j().value = "closed"
        assertEquals("open", state.state)
    }

    @Test fun kind18() {
        val (tracker, first, last) = Triple(H_2(), B_2(), B_2())
        tracker.c += listOf(first, last)
        // The future is taken before the runs, since the tracker clears d once it is done.
        val future = tracker.d!!
        run(18, tracker, first)
        assertFalse(future.isDone)
        // Only the last entry completes the future, with null, leaving c empty and e and d null.
        run(18, tracker, last)
        assertEquals(listOf(null, true, null, null), listOf(future.get(), tracker.c.isEmpty(), tracker.e, tracker.d))
    }

    @Test fun kind20() {
        val (surface, live) = S_2().apply { a() } to S_2.n.get()
        // Kind 20 lowers the static count by one and logs the termination under the
        // DeferrableSurface tag.
        run(20, surface, "trace")
        assertEquals(live - 1, S_2.n.get())
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface")[0].msg.startsWith("Surface terminated"))
        val failed = S_2().apply { e.setException(Exception("boom")) }
        // A surface whose future failed makes kind 20 throw IllegalArgumentException, with the
        // surface's state in the message.
        val error = fails<IllegalArgumentException> { run(20, failed, "trace") }
        assertEquals("DeferrableSurface $failed [closed: false, use_count: 0] terminated with unexpected exception.", error.message)
    }

    @Test fun kinds19_21_22() {
        val (got, values) = ArrayList<Any?>() to a1_2()
        val seen = observer(got)
        // 0 is delivered; "bad" makes the observer throw, and the ExecutionException reaches its
        // onError.
        run(19, O_2(0), seen)
        run(19, O_2("bad"), seen)
        // The entry's executor drops every task, yet 1 still arrives, so kind 21 calls the
        // observer directly.
        run(21, mapOf<l0_2, Executor>(seen to Executor {}).entries.first(), i0_2(1))
        // With no value held yet kind 22 delivers nothing; once the value is set it delivers 2.
        run(22, values, seen)
        values.c.value = i0_2(2)
        run(22, values, seen)
        assertEquals(listOf(0, ExecutionException::class.java, 1, 2), got)
    }

    @Test fun kind23() {
        val (values, none, some) = Triple(a1_2(), newCompleter(), newCompleter())
        // A holder with no value fails the completer with IllegalStateException; once 7 is set the
        // next completer gets 7.
        run(23, values, none.first)
        values.c.value = i0_2(7)
        run(23, values, some.first)
        val error = fails<ExecutionException> { none.second.get() }.cause as IllegalStateException
        assertEquals(listOf("Observable has not yet been initialized with a value.", 7), listOf(error.message, some.second.get()))
    }

    @Test fun kind24() {
        val (mediator, source, seen) = Triple(r_2(), U_2<Any?>(), ArrayList<Any?>())
        mediator.observeForever { seen += it }
        // Kind 24 adds source to the mediator, so the source's values reach the mediator's
        // observers.
        run(24, mediator, source)
        source.value = 5
        assertEquals(listOf(5), seen)
        // Adding the same source twice throws IllegalArgumentException, and a null source throws
        // NullPointerException.
        fails<IllegalArgumentException> { run(24, mediator, source) }
        assertEquals("source cannot be null", fails<NullPointerException> { run(24, mediator, null) }.message)
        val (idle, lens, got) = Triple(r_2(), U_2<Any?>(), ArrayList<Any?>())
        // A value set while the mediator has no observer still arrives when one attaches.
        run(24, idle, lens)
        lens.value = "lens=wide"
        idle.observeForever { got += it }
        assertEquals(listOf("lens=wide"), got)
    }

    @Test fun kind25() {
        val (latch, task) = CountDownLatch(2) to BlockingTask { "done" }
        // The latch starts at 2 and the failing task counts it down too, so it reaches 0 even
        // though the second run throws.
        run(25, task, latch)
        fails<IllegalStateException> { run(25, BlockingTask { error("failed") }, latch) }
        assertEquals(listOf("done", 0L), listOf(task.result, latch.count))
    }

    @Test fun kind26() {
        val (ran, executor) = ArrayList<Int>() to androidx.lifecycle.j_2(Executor { it.run() }, 1)
        run(26, executor, Runnable { ran += 1 })
        // With a runnable already queued in executor.d, kind 26 throws IllegalStateException and
        // its own runnable never runs.
        executor.d.offer(Runnable {})
        fails<IllegalStateException> { run(26, executor, Runnable { ran += 2 }) }
        assertEquals(listOf(1), ran)
    }

    @Test fun kind27() {
        val (child, item) = N_2(mapOf("new" to 250_000L)) to x_2(N_2(mapOf()))
        // F starts at 3, and each update lowers it by its first argument.
        val p = player(listOf(item)).apply { F = 3; f0 = 4; g0 = 5 }
        val (events, old) = events(p) to p.e0
        val info = W_2(a0_2(arrayOf(child)), PeriodKey("new"), 1_000_000, 0)
        // 3 − 2 leaves F at 1: G and H take the update's values, but e0 is unchanged and no events
        // are sent.
        run(27, p, PlaybackUpdate(2, true, 2, info))
        assertEquals(listOf(1, 2, true, old, 0), listOf(p.F, p.G, p.H, p.e0, events.size))
        // 1 − 1 brings F to 0: e0 becomes info, item.b the new child and f0 becomes 4.
        run(27, p, PlaybackUpdate(1, false, 0, info))
        assertEquals(listOf(0, 2, false, info, child, 4), listOf(p.F, p.G, p.H, p.e0, item.b, p.f0))
        val empty = W_2(N_2(mapOf()), PeriodKey("none"), 700, 0)
        // An update whose period map is empty sets f0 to -1 and g0 to 0.
        run(27, p, PlaybackUpdate(0, true, 3, empty))
        assertEquals(listOf(-1, 0L, empty), listOf(p.f0, p.g0, p.e0))
        // Same period, and the new start position is the held one: no discontinuity.
        val same = W_2(N_2(mapOf()), PeriodKey("none"), 0, 700)
        run(27, p, PlaybackUpdate(0, true, 4, same))
        // Only the two period changes sent events, each id 11 with a Discontinuity whose reason is
        // that update's third argument. 1,250,000 is info's 1,000,000 plus the 250,000 listed for
        // "new", and 700 is the position of empty.
        assertEquals(listOf(same, 11, y_2.Discontinuity(2, 1_250_000), 11, y_2.Discontinuity(3, 700)), listOf(p.e0) + events)
    }

    @Test fun kind28() {
        val got = ArrayList<Any?>()
        val message = Message({ type, value -> got += type; got += value }, 3, "x")
        // The handler receives the message's type and value, and the message is then marked
        // delivered.
        run(28, E_2(), message)
        assertEquals(listOf(3, "x", true), got + message.isDelivered)
        val failing = Message({ _, _ -> throw ExoPlaybackException("failed") }, 1, null)
        // An ExoPlaybackException from the handler comes out wrapped in a RuntimeException, and
        // the message is still marked delivered.
        assertTrue(fails<RuntimeException> { run(28, E_2(), failing) }.cause is ExoPlaybackException && failing.isDelivered)
    }

    @Test fun otherKind() {
        val (kept, slot) = QueueSlot().apply { samples += 1 } to QueueSlot().apply { samples += 2; upstreamFormat = n_2() }
        // An unlisted kind, here -1, resets only the second queue, its upstream format included,
        // and leaves the first queue with its sample.
        run(-1, HlsPeriod(HlsPeriod.Link(k_2(k_2.Queues(listOf(kept, slot))))), androidx.media3.exoplayer.hls.j_2(1))
        assertEquals(listOf(listOf(1), listOf(), null), listOf(kept.samples, slot.samples, slot.upstreamFormat))
    }
}
