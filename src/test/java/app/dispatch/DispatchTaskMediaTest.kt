/*
 * Robolectric tests of DispatchTask, a Runnable built from a target, an integer type and up to two
 * arguments, which performs the step its type selects when run. The steps cover event dispatch,
 * view transitions, fragment callbacks, completing futures and task sources, period-queue updates,
 * metadata building and track-selection bookkeeping. Each test builds a task, runs it and checks
 * what the target or arguments received.
 */
package app.dispatch

import android.graphics.Bitmap
import android.media.MediaMetadata
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.*
import cache.CachingWrapper
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.*
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.*
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigContainer
import common.*
import drm.*
import exoplayer.*
import io.flutter.embedding.android.*
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import java.lang.reflect.Proxy
import java.util.concurrent.ExecutionException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.CommandResult
import tracks.*

@RunWith(RobolectricTestRunner::class)
class DispatchTaskMediaTest {
    private val context = RuntimeEnvironment.getApplication()
    private val got = mutableListOf<Any?>()
    private val a = PeriodId("a")
    private val b = PeriodId("b")
    private val error = Exception()

    // Bound into listeners as a method reference, so each callback's arguments land in got in call
    // order.
    private fun record(vararg values: Any?) {
        got.addAll(values)
    }

    @Test
    fun type0ReadsTheDispatcherWhenRun() {
        val dispatcher = SourceEventDispatcher(1, a)
        val task = DispatchTask(dispatcher, 0, SourceEventListener(::record), LoadData(1))
        // Changed after construction, so the expected 2 and b show that type 0 reads the window
        // and period when run, not when built.
        dispatcher.windowIndex = 2
        dispatcher.mediaPeriodId = b
        task.run()
        assertEquals(listOf(2, b), got.take(2))
    }

    @Test
    fun type1EndsTheTransitionThenCompletesTheEffect() {
        val completion = EffectCompletion()
        val group = object : FrameLayout(context) {
            // Records how many effects were complete when the transition ended.
            override fun endViewTransition(view: View) = record(completion.completed.size)
        }
        val effect = AnimationEffect(EffectOperation(completion))
        DispatchTask(group, 1, View(context), effect).run()
        // 0 and then the effect: the transition ended before the completion list gained the
        // effect.
        assertEquals(listOf(0, effect), got + completion.completed)
    }

    @Test
    fun type2AsksTheFragmentThatTheControllerPicks() {
        val fragments = listOf(Fragment("in"), Fragment("out"))
        DispatchTask(FragmentOperation(fragments[0]), 2, FragmentOperation(fragments[1]), TransitionEffect(true)).run()
        // With true only the outgoing fragment, the second argument, is asked for a callback; with
        // false the incoming one is asked.
        assertEquals(listOf(0, 1), fragments.map { it.callbackRequests })
        DispatchTask(FragmentOperation(fragments[0]), 2, FragmentOperation(fragments[1]), TransitionEffect(false)).run()
        assertEquals(listOf(1, 1), fragments.map { it.callbackRequests })
    }

    @Test
    fun types3And7TellTheInputFormat() {
        val format = Format("audio/mp4a-latm")
        val evaluation = DecoderReuseEvaluation("decoder", 1)
        DispatchTask(AudioRendererEventListener.EventDispatcher(::record), 3, format, evaluation).run()
        DispatchTask(VideoRendererEventListener.EventDispatcher(::record), 7, format, evaluation).run()
        // Audio type 3 and video type 7 both pass the format and then the evaluation to their
        // dispatcher's listener.
        assertEquals(listOf(format, evaluation, format, evaluation), got)
    }

    @Test
    fun types4And19ReportTheDrmErrorWithTheDispatcherPeriod() {
        DispatchTask(DrmSessionEventListener.EventDispatcher(3, a), 4, DrmSessionEventListener(::record), error).run()
        // Type 4 forwards the dispatcher's window 3 and period a together with the error.
        assertEquals(listOf(3, a, error), got)
        val collector = AnalyticsCollector(PlaybackApi(listOf(), 0))
        val dispatcher = DrmEventDispatcher(1, a)
        val task = DispatchTask(dispatcher, 19, collector, error)
        // Changed after construction, so the recorded window 2 shows that type 19 also reads the
        // dispatcher when run.
        dispatcher.windowIndex = 2
        task.run()
        assertEquals(listOf(Triple(2, a, error)), collector.drmErrors)
    }

    @Test
    fun type5ReportsTheLoadData() {
        val data = MediaLoadData(1)
        // Type 5 hands window 4, period a and the load data to the listener.
        DispatchTask(MediaSourceEventListener.EventDispatcher(4, a), 5, MediaSourceEventListener(::record), data).run()
        assertEquals(listOf(4, a, data), got)
    }

    // Shared by types 6 and 9: an open future has its action run and gets the value, a cancelled
    // future's action is skipped, and an action that throws fails the future with that exception.
    private fun checkSetAfterRun(value: Any, task: (SettableFuture<Any?>, () -> Unit) -> DispatchTask) {
        val futures = List(3) { SettableFuture.create<Any?>() }
        futures[1].cancel(false)
        task(futures[0]) { record("ran") }.run()
        task(futures[1]) { record("ran") }.run()
        task(futures[2]) { throw error }.run()
        // Only one "ran", because the cancelled future's action did not run.
        assertEquals(listOf("ran", value), got + futures[0].get())
        assertSame(error, assertThrows(ExecutionException::class.java) { futures[2].get() }.cause)
    }

    @Test
    fun type6RunsTheTaskThenSetsTheValue() = checkSetAfterRun("done") { future, action -> DispatchTask(future, Runnable(action), "done") }

    @Test
    fun type9RunsTheActionThenSetsTheResult() {
        val result = CommandResult(0)
        checkSetAfterRun(result) { future, action -> DispatchTask(future, 9, DeferredAction(action), result) }
    }

    @Test
    fun type8GivesTheKeyAndContainer() {
        val container = ConfigContainer(mapOf())
        DispatchTask(BiConsumer<String, ConfigContainer> { k, c -> record(k, c) }, 8, "k", container).run()
        assertEquals(listOf("k", container), got)
    }

    @Test
    fun type10SendsTheKeyOfThePair() {
        val responder = KeyEmbedderResponder()
        DispatchTask(responder, 10, KeyboardMap.KeyPair(7, 65), KeyEvent(0, 42, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0)).run()
        // The responder sends the pair's second value, 65, with the key event's event time, 42;
        // the pair's first value, 7, is not sent.
        assertEquals(listOf(65L to 42L), responder.sent)
    }

    @Test
    fun types11To14CompleteTheSourceForTheApp() {
        val app = FirebaseApp("app", mapOf("collectionEnabled" to "false"))
        val sources = List(5) { TaskCompletionSource<Any?>() }
        DispatchTask(FlutterFirebaseCorePlugin(), 11, app, sources[0]).run()
        DispatchTask(FlutterFirebaseCrashlyticsPlugin(), 12, sources[1], app).run()
        DispatchTask(FirebaseRemoteConfigPlugin(mapOf("app" to mapOf("k" to 1))), 13, app, sources[2]).run()
        DispatchTask(FlutterFirebaseMessagingPlugin(), 14, mapOf("enabled" to true), sources[3]).run()
        DispatchTask(FlutterFirebaseMessagingPlugin(), 14, mapOf<String, Any>(), sources[4]).run()
        // Type 11 yields the app's name and options, 12 the collection flag read from "false", 13
        // the app's stored config and 14 the auto-init flag; type 14 with no enabled entry fails
        // its source.
        val expected = listOf(
            mapOf("name" to "app", "options" to app.options),
            mapOf("isCrashlyticsCollectionEnabled" to false),
            mapOf("k" to 1),
            mapOf("isAutoInitEnabled" to true),
            null,
        )
        assertEquals(expected, sources.map { it.task.result })
        assertNotNull(sources[4].task.exception)
    }

    @Test
    fun types15And16HandOnTheRequest() {
        val view = WebView(context)
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null }
        DispatchTask(WebViewClientProxyApi.WebViewClientCompatImpl(::record), 15, view, request).run()
        DispatchTask(WebViewClientProxyApi.WebViewClientImpl(::record), 16, view, request).run()
        // Checked by identity, since the same view and request objects must reach the listener for
        // both types.
        assertTrue(listOf(view, request, view, request).zip(got).all { (x, y) -> x === y })
    }

    @Test
    fun type17UpdatesTheQueueTracker() {
        val player = PlaybackApi(listOf("a", "b"), 1)
        val collector = AnalyticsCollector(player)
        val tracker = collector.queueTracker
        // A snapshot of the queue, the playing, reading and current periods, and the timeline keys
        // after each run.
        val state = { listOf(tracker.queue, tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod, tracker.timelines.keys) }
        DispatchTask(PeriodQueue(collector), 17, ImmutableList.builder<PeriodId>().add(a, b), b).run()
        // A queue of a and b with b: playing is the head a, reading and current are b, and the
        // timeline of "a" and "b" covers both.
        assertEquals(listOf(listOf(a, b), a, b, b, setOf(a, b)), state())
        player.currentTimeline = listOf("a")
        // With an empty queue, playing and reading stay as they were; the timeline now lists only
        // "a", so only a keeps an entry, and c is not taken as current.
        DispatchTask(PeriodQueue(collector), 17, ImmutableList.builder<PeriodId>(), PeriodId("c")).run()
        assertEquals(listOf(listOf<PeriodId>(), a, b, b, setOf(a)), state())
        tracker.currentPeriod = null
        DispatchTask(PeriodQueue(collector), 17, ImmutableList.builder<PeriodId>(), null).run()
        // With current cleared and no period given, current falls back to the playing period a.
        assertEquals(a, tracker.currentPeriod)
    }

    @Test
    fun type18ReportsToTheWrappedPlayerCollector() {
        val collector = AnalyticsCollector(PlaybackApi(listOf(), 0))
        // Type 18 reaches through the wrapper to the player core's collector and passes the pair
        // as window and period.
        DispatchTask(CachingWrapper(PlayerCore(collector)), 18, Pair(6, a), error).run()
        assertEquals(listOf(Triple(6, a, error)), collector.drmErrors)
    }

    @Test
    fun type20BuildsMetadataWithArtOnlyWhenTheBitmapLoaded() {
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        val futures = listOf(Futures.immediateFuture(bitmap), Futures.immediateFailedFuture(error), Futures.immediateCancelledFuture())
        val metadata = futures.map { future ->
            SettableFuture.create<Any?>().also { DispatchTask(future, 20, it, MediaInfo("Title", null)).run() }.get() as MediaMetadata
        }
        assertEquals(List(3) { "Title" }, metadata.map { it.getString(MediaMetadata.METADATA_KEY_TITLE) })
        // A failed or cancelled bitmap still yields metadata with the title, only without art.
        assertEquals(listOf(bitmap, null, null), metadata.map { it.getBitmap(MediaMetadata.METADATA_KEY_ART) })
    }

    @Test
    fun otherTypesRecordTheSelectionAndRegisterTheGroup() {
        val registry = GroupRegistry()
        val tracker = SelectionTracker(GroupManager(registry))
        val state = SelectionState(tracker)
        var group: Any? = "group"
        val source = object : TrackSource {
            override fun createGroup() = group
            override fun index() = 4
        }
        DispatchTask(SelectionEvent(EventHolder(state)), 99, "first", source).run()
        // An unknown type records the selection and registers the source's group at index 4, and
        // the tracker then publishes it.
        assertEquals(mapOf(4 to "group"), tracker.publishedGroups)
        group = null
        registry.groups[5] = "external"
        tracker.dirty = true
        // A null group leaves index 4 as it was, and setting dirty lets the external entry at 5
        // publish as well.
        DispatchTask(SelectionEvent(EventHolder(state)), 99, "second", source).run()
        assertEquals("second", state.selectedId)
        assertEquals(mapOf(4 to "group", 5 to "external"), tracker.publishedGroups)
    }
}
