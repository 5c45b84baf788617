/*
 * Robolectric tests of DispatchAdapter, which wraps one target with an integer kind and exposes
 * many callback methods. Each test builds an adapter around a target, calls one method and checks
 * the result or the side effect. done and failed build Tasks that are already settled, and
 * recorder captures interface calls in order.
 */
package app.dispatch

import com.google.android.datatransport.runtime.scheduling.jobscheduling.*
import com.google.android.datatransport.runtime.scheduling.persistence.*
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.*
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.tasks.*
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.firebase.crashlytics.internal.*
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.remoteconfig.internal.*
import com.google.firebase.sessions.*
import common.MediaInfo
import cue.CueGroup
import extractor.SeekState
import io.flutter.embedding.android.KeyboardManager
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.googlesignin.Messages
import java.io.DataInputStream
import java.lang.reflect.Proxy
import java.util.Random
import java.util.concurrent.CountDownLatch
import media.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import playback.*
import selection.*
import subtitle.*

fun <T> done(value: T) = TaskCompletionSource<T>().apply { setResult(value) }.task

/**
 * A Task already failed with the given exception; done gives one already holding a result.
 */
fun <T> failed(error: Exception) = TaskCompletionSource<T>().apply { setException(error) }.task

@RunWith(RobolectricTestRunner::class)
class DispatchAdapterTest {
    private val error = IllegalStateException()
    /**
     * Filled by recorder proxies in call order with the method name and first argument, or null
     * when the method takes none.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()

    /** An implementation of the interface that records each call with its first argument. */
    private inline fun <reified T> recorder() = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, args ->
        calls.add(method.name to args?.first())
    } as T

    @Test
    fun acceptKeepsEveryChunkAndWritesFromTheThreshold() {
        // With a threshold of 100, the sample at 99 is kept but not written, and the one at 100 is
        // written.
        val queue = SampleQueue().apply { seekTimeUs = 100 }
        listOf(99L, 100L).forEach { DispatchAdapter(queue, 19).accept(ChunkSample(ImmutableList.of("a"), 40, it)) }
        val input = DataInputStream(queue.output.toByteArray().inputStream())
        // Both holders land in samples, but the stream holds one encoding: duration 40, one item,
        // "a", then nothing more.
        assertEquals(listOf(2, 40L, 1, "a", 0), listOf(queue.samples.size, input.readLong(), input.readInt(), input.readUTF(), input.available()))
    }

    @Test
    fun acceptOfAnyOtherKindCollects() {
        val builder = ImmutableList.builder<ChunkSample>()
        val chunk = ChunkSample(ImmutableList.of(), 0, 0)
        // With kind 0 and a builder target, the chunk is simply added to the builder.
        DispatchAdapter(builder, 0).accept(chunk)
        assertEquals(listOf(chunk), builder.build())
    }

    @Test
    fun applyGivesTheEventBytes() {
        // The expected bytes are the event's name and session id joined by a colon.
        assertArrayEquals("start:s1".toByteArray(), DispatchAdapter(EventGDTLogger(), 0).apply(SessionEvent("start", "s1")) as ByteArray)
    }

    @Test
    fun createSelectionsMakesOnePerGroup() {
        val adapter = DispatchAdapter(TrackSelector(), 0)
        val selections = adapter.createSelections(5, TrackGroupArray(2), intArrayOf(7, 9)).map { it as TrackSelection }
        // Each group index g gives a selection of (5, g, trackValues[g]): two groups give two
        // selections, and zero groups give none.
        assertEquals(listOf(5, 0, 7, 5, 1, 9), selections.flatMap { listOf(it.index, it.trackIndex, it.trackValue) })
        assertEquals(0, adapter.createSelections(5, TrackGroupArray(0), intArrayOf()).size)
    }

    @Test
    fun createAdaptiveTrackSelectionPicksWithTheFactoryRandom() {
        val selection = DispatchAdapter(RandomTrackSelection.Factory(Random(3)), 0)
            .createAdaptiveTrackSelection(ExoTrackSelection.Definition(10, 20, 30)) as RandomTrackSelection
        // Random(3) repeats the factory's draw: the tracks are 10, 20 and 30, so a draw of k from
        // nextInt(3) picks 10 × (k + 1).
        assertEquals(10 * (Random(3).nextInt(3) + 1), selection.selectedTrack)
    }

    @Test
    fun executeRunsTheStepOfEachKind() {
        val events = mutableListOf(1L, 5, 9)
        // Kinds 3, 4, 5 and 0 each pick a step; the expected values are a count of 2 for events 1,
        // 5 and 9 against 6, the store's map, the uploader's list and true.
        assertEquals(2, DispatchAdapter(EventStore(events, 6), 3).execute())
        assertEquals(mapOf("quota" to 4L), DispatchAdapter(ClientHealthMetricsStore(mapOf("quota" to 4L)), 4).execute())
        assertEquals(listOf("e1"), DispatchAdapter(Uploader(mutableListOf("e1")), 5).execute())
        assertEquals(true, DispatchAdapter(WorkInitializer(listOf("cct")), 0).execute())
    }

    @Test
    fun handleRoutesTheProvider() {
        val proxy = CrashlyticsNativeComponentDeferredProxy()
        DispatchAdapter(proxy, 10).handle { "native" }
        val listener = CrashlyticsRemoteConfigListener()
        val subscribers = mutableListOf<Any>()
        DispatchAdapter(listener, 0).handle { subscribers }
        // Kind 10 gives the provider's value to the proxy as its component; kind 0 takes the
        // subscriber list from the provider and adds the listener to it.
        assertEquals(listOf("native", listOf(listener)), listOf(proxy.component, subscribers))
    }

    @Test
    fun invokeDeliversThePayloadOfEachKind() {
        val info = MediaInfo("t", "a")
        val payloads = listOf(AudioAttributesHolder(), TrackSelectionParams(), CueGroup(), MetadataHolder(PlaybackState(info)), Metadata())
        // Kinds 25 to 29 each deliver their payload to one listener callback; the metadata holder
        // delivers its state's MediaInfo rather than itself.
        payloads.forEachIndexed { i, payload -> DispatchAdapter(payload, 25 + i).invoke(recorder<PlayerEventListener>()) }
        val events = listOf("onAudioAttributesChanged", "onTrackSelectionParametersChanged", "onCues", "onMediaMetadataChanged", "onMetadata")
        assertEquals(events.zip(payloads.take(3) + info + payloads[4]), calls)
    }

    @Test
    fun onCompleteReportsResultOrError() {
        DispatchAdapter(recorder<GeneratedAndroidFirebaseCore.Result<*>>(), 0).onComplete(done("ok"))
        DispatchAdapter(recorder<GeneratedAndroidFirebaseCore.Result<*>>(), 0).onComplete(failed<Any>(error))
        // A done Task calls success with its result; a failed one calls error with its exception.
        assertEquals(listOf("success" to "ok", "error" to error), calls)
    }

    @Test
    fun onDefaultDisplayChangedTakesTheRefreshRate() {
        val display = ShadowDisplay.getDefaultDisplay()
        // The shadow display reports 90 Hz, which the helper must copy.
        shadowOf(display).setRefreshRate(90f)
        val helper = VideoFrameReleaseHelper()
        DispatchAdapter(helper, 0).onDefaultDisplayChanged(display)
        assertEquals(90f, helper.displayRefreshRate)
    }

    @Test
    fun onFrameworkResponseTellsTheCallback() {
        DispatchAdapter(recorder<KeyboardManager.Responder.OnKeyEventHandledCallback>(), 0).onFrameworkResponse(true)
        assertEquals(listOf("onKeyEventHandled" to true), calls)
    }

    @Test
    fun runReportsTheFutureOutcome() {
        DispatchAdapter(recorder<Messages.VoidResult>(), 0).run(Futures.immediateFuture(1))
        DispatchAdapter(recorder<Messages.VoidResult>(), 0).run(Futures.immediateFailedFuture<Any>(error))
        // A succeeded future reports success with null, dropping its value 1; a failed one reports
        // the same error.
        assertEquals(listOf("success" to null, "error" to error), calls)
    }

    @Test
    fun thenContainerGivesTheResponseForIt() {
        val response = ConfigFetchHandler.FetchResponse()
        val container = ConfigContainer(mapOf())
        // then returns a Task whose result is the very same response, and stores the container on
        // it as fetched configs.
        assertSame(response, DispatchAdapter(response, 0).then(container as Any).result)
        assertSame(container, response.fetchedConfigs)
    }

    @Test
    fun timeUsToTargetTimeMapsToASample() {
        // Kind 2 maps time to a sample index: 500000 µs at 44100 Hz is 22050, while 3 s would be
        // 132300 and is clamped to totalSamples − 1 = 44099.
        assertEquals(22050, DispatchAdapter(SeekState(44100, 44100), 2).timeUsToTargetTime(500_000))
        assertEquals(44099, DispatchAdapter(SeekState(44100, 44100), 2).timeUsToTargetTime(3_000_000))
        // At 8000 Hz, 0.5 s gives 4000, within the 9000 samples.
        assertEquals(4000, DispatchAdapter(FlacStreamMetadata(8000, 9000), 0).timeUsToTargetTime(500_000))
    }

    @Test
    fun thenTaskRunsTheStepOfEachKind() {
        // Kinds 12 to 15 pick the step run on a completed Task: a report gives true, a latch of 2
        // counts down to 1, a Runnable runs, and a continuation's Task is returned.
        assertEquals(true, DispatchAdapter(SessionReportingCoordinator(), 12).then(done("report")))
        assertEquals(1L, DispatchAdapter(CountDownLatch(2), 13).then(done(null)))
        var ran = false
        DispatchAdapter(Runnable { ran = true }, 14).then(done(null))
        assertTrue(ran)
        val next = SuccessContinuation<Any?, Any> { done("$it!") }
        assertEquals("x!", (DispatchAdapter(next, 15).then(done("x")) as Task<*>).result)
        // A failed input skips the continuation and passes the same exception through.
        assertSame(error, (DispatchAdapter(next, 15).then(failed<Any>(error)) as Task<*>).exception)
        // A Task target with kind 0 gives false for a failed input.
        assertEquals(false, DispatchAdapter(done(1), 0).then(failed<Any>(error)))
    }
}
