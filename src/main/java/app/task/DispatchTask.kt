/*
 * Packs a numeric kind, a target and a payload into one Runnable, so that many unrelated callbacks
 * can be posted to executors or handlers as a single class. These include job-scheduler
 * completion, job-slot hand-offs, player event updates, camera teardown, observer wiring and
 * playback-update handling. The constructor only stores the three values. run() switches on kind,
 * casts target and payload to the types that branch expects, and does the work inline, except
 * kinds 18, 20 and 28, which call private helpers. Every cast is unchecked, so a caller must pair
 * each kind with matching operand types or run() fails with ClassCastException.
 */
package app.task

import player.PlayerEventRelay

import playback.PlaybackUpdate

import scheduler.JobDispatcher

import source.PeriodKey
import source.SourceReceiver

import android.app.job.JobParameters

import androidx.camera.camera2.internal.a1_2
import androidx.camera.camera2.internal.d0_2
import androidx.camera.camera2.internal.o_2
import androidx.camera.core.A0_2
import androidx.camera.core.K0_2
import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.C_2
import androidx.camera.core.impl.H_2
import androidx.camera.core.impl.O_2
import androidx.camera.core.impl.S_2
import androidx.camera.core.impl.c0_2
import androidx.camera.core.impl.h0_2
import androidx.camera.core.impl.i0_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.utils.r_2
import androidx.camera.core.q
import androidx.camera.core.r0_2
import androidx.camera.core.v0_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.U_2
import androidx.lifecycle.V_2
import androidx.media3.common.L_2
import androidx.media3.common.N_2
import androidx.media3.common.n_2
import androidx.media3.exoplayer.E_2
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.W_2
import androidx.media3.exoplayer.Z_2
import androidx.media3.exoplayer.a0_2
import androidx.media3.exoplayer.v_2
import androidx.media3.exoplayer.y_2

import data.DataItem

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

import common.LogHelper
import common.VideoEventBridge

import access.PermissionGroup
import state.CameraStateHolder
import util.Diagnostics
import util.ValueSink
import job.JobEntry
import job.JobSlot
import job.JobState
import video.VideoOutputHost
import events.EventAction
import events.EventCollector
import events.EventStamp
import events.VideoSizeEvent
import callbacks.EventCallback
import bridge.PendingCall
import capture.CaptureClient
import cameras.CameraRegistry
import observe.ValueForwarder
import stream.QueueSlot

import plugin.share.BlockingTask

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

/**
 * kind is read only by run(), and any value not matched there, negative ones included, goes to the
 * final else branch. target and payload may be null only where the chosen branch allows it: the
 * kind 1 target and the kind 13 payload may be null, while a null kind 24 payload is rejected
 * explicitly.
 */
class DispatchTask(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {

    /**
     * Builds kind 8 with the relay as target, so run() stores payload as the player's O and sends
     * event 1017.
     */
    constructor(target: PlayerEventRelay, payload: n_2, extra: androidx.media3.exoplayer.g_2)
        : this(8, target, payload)

    /**
     * Used by kind 28. It calls message.a.d with the message's c and d, and message.a(true) sits
     * in finally so it runs even when delivery throws. An ExoPlaybackException is logged under the
     * ExoPlayerImplInternal tag and rethrown wrapped in RuntimeException, so it escapes to the
     * thread running this task.
     */
    private fun deliverMessage() {
        val message = payload as Z_2
        val exoPlayerImplInternal = target as E_2

        try {
            synchronized(message) {}
            try {
                message.a.d(message.c, message.d)
            } finally {
                message.a(true)
            }
        } catch (e: ExoPlaybackException) {
            Diagnostics.logError(
                "ExoPlayerImplInternal",
                "Unexpected error delivering message on external thread.",
                e,
            )
            throw RuntimeException(e)
        }
    }

    /**
     * Runs the dispatch branch that [kind] selects.
     */
    override fun run() {
        when (kind) {
            // The false argument tells the scheduler service not to reschedule the finished job.
            0 -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
            1 -> {
                val set: MutableSet<Any?> = HashSet<Any?>()
                // A null target is allowed and leaves the set empty. A non-null group contributes
                // all its permissions.
                val permission: PermissionGroup? = target as PermissionGroup?
                if (permission != null) {
                    set.addAll(permission.permissions)
                }

                // Null check
                (payload as d0_2).t as CameraStateHolder
            }
            2 -> (target as ValueSink<Any?>).accept(payload)
            3 -> (target as SourceReceiver).receive(payload as DataItem)
            // The order matters. onStart runs before the slot points at the entry, and onAssigned
            // runs only after current is set, so onAssigned sees the new entry. If onStart throws,
            // the slot keeps its old entry and onAssigned is skipped.
            4 -> {
                val slot = target as JobSlot
                val entry = payload as JobEntry
                entry.onStart.run()
                slot.current = entry
                slot.onAssigned.run()
            }
            5 -> {
                val dispatcher = target as JobDispatcher
                val slot = payload as JobSlot
                synchronized(dispatcher) {
                    // The snapshot is taken before the add, so the loop below re-dispatches slots
                    // that were active beforehand. The slot itself appears there only if it was
                    // already active.
                    val snapshot = HashSet<JobSlot>(dispatcher.active as HashSet<JobSlot>)
                    (dispatcher.pending as HashSet<JobSlot>).remove(slot)
                    (dispatcher.active as HashSet<JobSlot>).add(slot)
                    val entry = slot.current
                    val handle = entry?.handle
                    // A slot with no entry, no handle, or a handle whose state reports inactive
                    // enters this branch. Its id is dropped from byId only when the slot still has
                    // an entry with a non-null id.
                    if (entry == null || handle == null || !(handle.state as JobState).isActive()) {
                        if (slot.current?.id() != null) {
                            (dispatcher.byId as HashMap<Any?, Any?>).remove(slot.current?.id())
                        }
                    }
                    dispatcher.dispatch(slot)
                    // Every previously active slot is dispatched again after the new one, all
                    // still under the dispatcher's lock.
                    for (other in snapshot) {
                        dispatcher.dispatch(other)
                    }
                }
            }
            6 -> ((target as VideoEventBridge).renderer as VideoOutputHost).listener
                .onVideoSizeChanged(payload as androidx.media3.common.Z_2)
            // The size is stored in c0 before n.e is called with 25 and a VideoSizeEvent, so c0
            // already holds the new value when that call runs.
            7 -> {
                val relay = target as PlayerEventRelay
                val player = relay.host.a
                val videoSize = payload as androidx.media3.common.Z_2
                player.c0 = videoSize
                player.n.e(25, VideoSizeEvent(videoSize))
            }
            // The payload is stored as O first, then event 1017 is sent with EventAction(4),
            // stamped with the collector's latest stamp.
            8 -> {
                val relay = target as PlayerEventRelay
                val player = relay.host.a
                player.O = payload as n_2
                val collector: EventCollector = player.t
                collector.send(collector.latestStamp(), 1017, EventAction(4))
            }
            // This clears the O value that kind 8 sets, but only after event 1020 carrying the
            // counters has been sent.
            9 -> {
                val relay = target as PlayerEventRelay
                val counters = payload as androidx.media3.exoplayer.f_2
                synchronized(counters) {}
                val owner: v_2 = relay.host
                val player = owner.a
                val collector: EventCollector = player.t
                // readingPeriod must be a PeriodKey. The stamp comes from that period rather than
                // from latestStamp as in kind 8.
                val stamp: EventStamp = collector.stampFor(collector.periodTracker.readingPeriod as PeriodKey)
                collector.send(stamp, 1020, EventCallback(stamp, counters, 3))
                player.O = null
            }
            10 -> (target as PendingCall).result.success(payload as ArrayList<*>)
            // Kinds 11 and 14 do the same step, calling payload's c with the target, and differ
            // only in the target type they expect.
            11 -> {
                val client = target as CaptureClient
                (payload as c0_2).c(client)
            }
            // Teardown runs in a fixed order. First the registry's four collections are cleared
            // and count is zeroed under its lock. Then j.d() is called, the executor is shut down
            // and f quit when f is set, and the completer is finished last.
            12 -> {
                val useCaseCamera = target as androidx.camera.core.y_2
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>
                val cameraImpl: o_2 = useCaseCamera.g
                val registry: CameraRegistry = cameraImpl.b
                synchronized(registry.lock) {
                    registry.available.clear()
                    registry.opened.clear()
                    registry.listeners.clear()
                    registry.callbacks.clear()
                    registry.count = 0
                }
                cameraImpl.j.d()
                if (useCaseCamera.f != null) {
                    val executor: Executor = useCaseCamera.d
                    // Only an executor of type q is shut down here. The isShutdown check, made
                    // under that executor's a lock, skips one that is already shut down.
                    if (executor is q) {
                        synchronized(executor.a) {
                            if (!executor.c.isShutdown) {
                                executor.c.shutdown()
                            }
                        }
                    }
                    useCaseCamera.f.quit()
                }
                // This runs even when f is null, so the future completes with null whenever the
                // steps above return without throwing.
                completer.set(null)
            }
            13 -> {
                (target as A0_2).a()
                // a() is called on the payload only when the payload is non-null.
                val second: A0_2? = payload as A0_2?
                second?.a()
            }
            14 -> {
                val client = target as r0_2
                (payload as c0_2).c(client)
            }
            15 -> (target as v0_2).a(payload as K0_2)
            16 -> {
               (target as B_2).p().j().removeObserver(payload as V_2<Any?>)
            }
            17 -> {
                (target as androidx.camera.core.impl.A_2).j().observeForever(payload as C_2)
            }
            18 -> releaseAndRemove()
            // If reading proxy.a.c or calling callback.a throws ExecutionException or
            // InterruptedException, onError receives it instead. Any other exception escapes
            // run().
            19 -> {
                val callback = payload as l0_2
                val proxy = target as O_2
                try {
                    callback.a(proxy.a.c)
                } catch (e: ExecutionException) {
                    callback.onError(e)
                } catch (e: InterruptedException) {
                    callback.onError(e)
                }
            }
            20 -> handleSurfaceTermination()
            // The entry's key callback is invoked directly on the thread running this task, with
            // payload.a as its argument.
            21 -> (target as Map.Entry<l0_2, Executor>).key.a((payload as i0_2).a)
            // This reads the value currently held in the wrapper's c. If no value is set yet, the
            // callback is never called.
            22 -> {
                val wrapper = target as a1_2
                val value = (wrapper.c as U_2<*>).value as i0_2?
                if (value != null) {
                    (payload as l0_2).a(value.a)
                }
            }
            // Same read as kind 22, but a missing value fails the completer with
            // IllegalStateException, so anyone waiting on the future always gets an outcome.
            23 -> {
                val wrapper: a1_2 = target as a1_2
                val result: i0_2? = (wrapper.c as U_2<*>).value as i0_2?
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>
                if (result != null) {
                    completer.set(result.a)
                } else {
                    completer.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                }
             }
            // Registers payload as a source on the mediator. A new h0_2 wrapping a ValueForwarder
            // for the mediator is paired with the source and passed to mediator.a.c, whose result
            // is treated as the pair already stored for that source.
            24 -> {
                val mediator = target as r_2
                val mergingObserver = h0_2(
                    ValueForwarder(mediator, 1),
                    1,
                )
                val source = payload as U_2<Any?>?
                if (source == null) {
                    throw NullPointerException("source cannot be null")
                }
                val sourceEntry = androidx.lifecycle.S_2(
                    source,
                    mergingObserver,
                )
                val existing = mediator.a.c(source, sourceEntry) as androidx.lifecycle.S_2<*>?
                if (existing != null && existing.b !== mergingObserver) {
                    throw IllegalArgumentException("This source was already added with the different observer")
                }
                // A newly added source is observed right away only while the mediator has active
                // observers.
                if (existing == null && mediator.hasActiveObservers()) {
                    source.observeForever(sourceEntry)
                }
            }
            // countDown sits in finally so a thread waiting on the latch is released even if the
            // task throws. The exception still propagates out of run().
            25 -> {
                val task = target as BlockingTask
                val latch = payload as CountDownLatch
                try {
                    task.run()
                } finally {
                    latch.countDown()
                }
            }
            26 -> {
                val serialExecutor = target as androidx.lifecycle.j_2
                val run: Runnable = payload as Runnable
                // If the d queue refuses the runnable, the exception is thrown before a() is
                // reached, so nothing new is scheduled.
                if (!serialExecutor.d.offer(run)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }

                serialExecutor.a()
            }
            // Applies a playback update. Its acknowledged operations are subtracted from F, and a
            // discontinuity records its reason in G and sets H. Nothing else happens until F
            // reaches zero. Example: with F at 2, an update acking 1 with a discontinuity leaves F
            // at 1 with G and H set. The next update acking 1 brings F to 0 and reports the
            // discontinuity still held in H.
            27 -> {
                val exoPlayerImplInternal = target as y_2
                val playlistUpdateMessage = payload as PlaybackUpdate
                exoPlayerImplInternal.F -= playlistUpdateMessage.operationAcks
                val reason: Int = playlistUpdateMessage.discontinuityReason
                if (playlistUpdateMessage.hasDiscontinuity) {
                    exoPlayerImplInternal.G = reason

                    exoPlayerImplInternal.H = true
                }

                val positionDiscontinuity: Boolean
                val discontinuityPositionUs: Long
                if (exoPlayerImplInternal.F == 0) {
                    val playbackInfo: W_2 =
                        playlistUpdateMessage.playbackInfo as W_2
                    val timeline: N_2 = playbackInfo.a
                    // When e0's timeline p() is false and the new timeline's p() is true, f0 is
                    // reset to -1 and g0 to 0.
                    if (!exoPlayerImplInternal.e0.a.p() && timeline.p()) {
                        exoPlayerImplInternal.f0 = -1
                        exoPlayerImplInternal.g0 = 0L
                    }
                    // The timeline's h array must have exactly one element per entry of q, which
                    // checkState enforces. Each q entry's b is then replaced by the element at the
                    // same index.
                    if (!timeline.p()) {
                        val list: List<N_2> =
                            listOf(*(timeline as a0_2).h)
                        Diagnostics.checkState(list.size == exoPlayerImplInternal.q.size)
                        for (i in list.indices) {
                            (exoPlayerImplInternal.q.get(i) as androidx.media3.exoplayer.x_2).b = list.get(i)
                        }
                    }
                    if (exoPlayerImplInternal.H) {
                        // The position counts as unchanged only when the period id b equals e0's b
                        // and d equals e0's s.
                        if ((playbackInfo.b == exoPlayerImplInternal.e0.b) &&
                            playbackInfo.d == exoPlayerImplInternal.e0.s
                        ) {
                            positionDiscontinuity = false
                        } else {
                            positionDiscontinuity = true
                        }
                        if (positionDiscontinuity) {
                            // When the timeline's p() is true or the period is an ad, d is
                            // reported as is. Otherwise the e of the period filled by timeline.g
                            // is added, so a d of 5000 with an e of 2000 gives 7000.
                            if (timeline.p() || playbackInfo.b.isAd()) {
                                discontinuityPositionUs = playbackInfo.d
                            } else {
                                val periodId = playbackInfo.b
                                val positionUs: Long = playbackInfo.d
                                val periodUid = periodId.uid
                                val period: L_2 = exoPlayerImplInternal.p
                                timeline
                                    .g(periodUid, period)
                                discontinuityPositionUs = positionUs + period.e
                            }
                        } else {
                            // This same constant is passed whenever no discontinuity position is
                            // reported.
                            discontinuityPositionUs = -9223372036854775807L
                        }
                    } else {
                        positionDiscontinuity = false
                        discontinuityPositionUs = -9223372036854775807L
                    }
                    // H is cleared before Y so the next batch starts without the flag. G is kept
                    // and passed to Y as it stands.
                    exoPlayerImplInternal.H = false
                    exoPlayerImplInternal.Y(
                        playlistUpdateMessage.playbackInfo as W_2, 1, positionDiscontinuity,
                        exoPlayerImplInternal.G, discontinuityPositionUs, -1,
                    )
                }
            }
            28 -> deliverMessage()
            else -> {
                // Any kind not matched above lands here. The chunk's z selects an element of f on
                // the target's d.c, and that QueueSlot is reset with true.
                val cameraCompat = (target as androidx.media3.exoplayer.hls.q).d
                val chunk = payload as androidx.media3.exoplayer.hls.j_2
                ((cameraCompat.c as androidx.media3.exoplayer.hls.k_2).c.f.get(chunk.z) as QueueSlot).reset(true)
            }
        }
    }

    /**
     * Used by kind 18. Under tracker.a's lock it removes payload from c. If c is then empty, it
     * calls set(null) on e and nulls e and d. The empty check also runs when payload was not in c.
     */
    private fun releaseAndRemove() {
        val tracker = target as H_2
        val dropped = payload as B_2
        synchronized(tracker.a) {
            tracker.c.remove(dropped)

            if (tracker.c.isEmpty()) {
                tracker.e.set(null)
                tracker.e = null
                tracker.d = null
            }
        }
    }

    /**
     * Used by kind 20 with a stack-trace string as payload. After surface.e.get() returns, e is
     * called with n decremented, m's value and a termination message. If either call throws, a
     * warning with the surface and trace is logged. Then an IllegalArgumentException showing c and
     * b, read under a_3's lock, is thrown with the first exception as its cause.
     */
    private fun handleSurfaceTermination() {
        val surface: S_2 = target as S_2
        val stackTrace: String = payload as String
        try {
            surface.e.get()
            surface.e(
                S_2.n.decrementAndGet(),
                S_2.m.get(),
                "Surface terminated",
            )
        } catch (e: Exception) {
            LogHelper.warn(
                "DeferrableSurface",
                "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace",
            )
            synchronized(surface.a_3) {
                throw IllegalArgumentException(
                    String.format(
                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        surface,
                        surface.c,
                        surface.b,
                    ),
                    e,
                )
            }
        }
    }
}
