/*
 * Runs one deferred call chosen by an integer type code, so a single Runnable class can be handed
 * to handlers, executors and future listeners for many unrelated callbacks across playback,
 * fragments, Firebase plugins, web views and media sessions. Each task holds a target and two
 * operands in untyped fields, and run casts them to what the chosen branch expects, so whoever
 * builds a task must pass the operands in that branch's order. Some branches create further tasks,
 * as type 22 schedules a type 23 cleanup and type 27 registers a ListenerTask. Several branches
 * set futures or pass TaskCompletionSource objects, so their results reach listeners attached
 * elsewhere.
 */
package app.dispatch

import analytics.PeriodQueueTracker
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaKeyHandler
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.fragment.app.AnimationEffect
import androidx.fragment.app.FragmentOperation
import androidx.fragment.app.TransitionEffect
import androidx.media3.session.MediaSessionService

import cache.CachingWrapper
import callbacks.ResultCallback

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler

import common.MediaInfo
import common.PlaybackApi
import compat.RemoteUser
import compat.ResultSender
import drm.DeferredAction
import drm.DrmEventDispatcher
import drm.DrmEventListener
import exoplayer.PeriodQueue
import exoplayer.PlayerCore
import hooks.ServiceHook
import imaging.SourceBitmapLoader

import io.flutter.embedding.android.KeyEmbedderResponder
import io.flutter.embedding.android.KeyboardMap
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi

import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

import notification.NotificationController

import session.CommandEntry
import session.CommandResult
import session.CommandSet
import session.ControllerBinder
import session.ControllerCallback
import session.ControllerFuture
import session.ControllerListener
import session.ControllerRecord
import session.ControllerTarget
import session.Conversions
import session.LegacyStub
import session.LegacyTask
import session.LibraryOutcome
import session.LibrarySessionImpl
import session.LibraryStub
import session.PlayerCalls
import session.PlayerCommand
import session.ResultForwarder
import session.ResultListener
import session.ResultTransform
import session.SessionController
import session.SessionExecutor
import session.SessionHandle
import session.TokenInfo
import session.WrappedPlayer

import tracks.SelectionEvent
import tracks.SelectionState
import tracks.TrackSource

import util.Logger
import util.Utils

/**
 * Runnable that performs one of several deferred calls; [type] selects the call,
 * [target], [first] and [second] are its operands.
 */
class DispatchTask(
    @JvmField val target: Any?,
    @JvmField val type: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {

    /**
     * Stores the value as first and the task as second, so type 6 passes them to Util.runWithCompletion in the
     * order future, task, value.
     */
    constructor(future: SettableFuture<*>, task: Runnable, value: Any?) : this(future, 6, value, task)

    /**
     * Builds a type 24 task with the controller as target, the action as first and the extras as
     * second, which is the order run reads them back in.
     */
    constructor(notifications: NotificationController, controller: SessionController, action: String, extras: Bundle) :
        this(controller, 24, action, extras)

    /**
     * Builds a type 21 task with the stub as target, the controller record as first and the sender
     * as second.
     */
    constructor(stub: LibraryStub, controller: ControllerRecord, sender: ResultSender, parentId: String) :
        this(stub, 21, controller, sender)

    /**
     * No operand is checked when a task is built, so a wrong type or order shows up only here, as
     * a ClassCastException thrown when the branch casts it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Codes 0 to 28 have their own branches; any other code, such as 29 or -1, falls through
        // to the selection branch at the end.
        when (type) {
            0 -> {
                val dispatcher = target as SourceEventDispatcher
                // The window index and period id are read from the dispatcher when the task runs,
                // not when it was queued, so a later change on the dispatcher is what the listener
                // sees.
                val windowIndex = dispatcher.windowIndex
                (first as SourceEventListener).onSourceEvent(
                    windowIndex, dispatcher.mediaPeriodId as PeriodId, second as LoadData
                )
            }
            1 -> {
                val group = target as ViewGroup
                val effect = second as AnimationEffect
                // The view transition is ended before the effect's operation is completed, so
                // anything waiting on that completion finds the view already detached from the
                // transition.
                group.endViewTransition(first as View)
                effect.operation.completion.complete(effect)
            }
            2 -> {
                val controller = second as TransitionEffect
                val inFragment = (target as FragmentOperation).fragment
                val outFragment = (first as FragmentOperation).fragment
                // A pop asks the outgoing operation's fragment for its enter transition callback;
                // otherwise the incoming one is asked, so for a pop, target's fragment is never
                // consulted.
                if (controller.isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            3 -> {
                AudioRendererEventListener.EventDispatcher.inputFormatChanged(
                    target as AudioRendererEventListener.EventDispatcher, first as Format, second as DecoderReuseEvaluation
                )
            }
            4 -> {
                DrmSessionEventListener.EventDispatcher.drmSessionManagerError(
                    target as DrmSessionEventListener.EventDispatcher, first as DrmSessionEventListener, second as Exception
                )
            }
            5 -> {
                MediaSourceEventListener.EventDispatcher.downstreamFormatChanged(
                    target as MediaSourceEventListener.EventDispatcher,
                    first as MediaSourceEventListener,
                    second as MediaLoadData
                )
            }
            // The secondary constructor stored the value as first and the task as second, so they
            // are swapped back here to give future, task, value.
            6 -> Util.runWithCompletion((target as SettableFuture<*>).uncheckedCast(), second as Runnable, first)
            7 -> {
                VideoRendererEventListener.EventDispatcher.inputFormatChanged(
                    target as VideoRendererEventListener.EventDispatcher, first as Format, second as DecoderReuseEvaluation
                )
            }
            8 -> {
                ConfigGetParameterHandler.callListener(
                    target as BiConsumer<String, ConfigContainer>, first as String, second as ConfigContainer
                )
            }
            // Runs the action and then completes the future with the prepared result; if the
            // future was already cancelled, neither happens.
            9 -> {
                val future = target as SettableFuture<Any?>
                val action = first as DeferredAction
                val result = second as CommandResult
                try {
                    if (!future.isCancelled) {
                        action.run()
                        // The result is set only after the action returns normally, so a throw
                        // from the action skips this line and fails the future in the catch below.
                        future.set(result)
                    }
                } catch (e: Throwable) {
                    // Any Throwable is caught, Errors included, so a failure never escapes run and
                    // is always reported through the future.
                    future.setException(e)
                }
            }
            10 -> {
                KeyEmbedderResponder.sendKeyEvent(
                    target as KeyEmbedderResponder, first as KeyboardMap.KeyPair, second as KeyEvent
                )
            }
            11 -> {
                FlutterFirebaseCorePlugin.completeWithAppInfo(
                    target as FlutterFirebaseCorePlugin,
                    first as FirebaseApp,
                    (second as TaskCompletionSource<*>).uncheckedCast()
                )
            }
            12 -> {
                FlutterFirebaseCrashlyticsPlugin.completeWithCollectionEnabled(
                    target as FlutterFirebaseCrashlyticsPlugin,
                    (first as TaskCompletionSource<*>).uncheckedCast(),
                    second as FirebaseApp
                )
            }
            13 -> {
                FirebaseRemoteConfigPlugin.completeWithParameters(
                    target as FirebaseRemoteConfigPlugin,
                    first as FirebaseApp,
                    (second as TaskCompletionSource<*>).uncheckedCast()
                )
            }
            14 -> {
                FlutterFirebaseMessagingPlugin.setAutoInitEnabled(
                    target as FlutterFirebaseMessagingPlugin,
                    (first as Map<*, *>).uncheckedCast(),
                    (second as TaskCompletionSource<*>).uncheckedCast()
                )
            }
            15 -> {
                WebViewClientProxyApi.WebViewClientCompatImpl.handleRequest(
                    target as WebViewClientProxyApi.WebViewClientCompatImpl, first as WebView, second as WebResourceRequest
                )
            }
            16 -> {
                WebViewClientProxyApi.WebViewClientImpl.handleRequest(
                    target as WebViewClientProxyApi.WebViewClientImpl, first as WebView, second as WebResourceRequest
                )
            }
            17 -> {
                val queue = target as PeriodQueue
                // The builder is built once here and then copied into the tracker, so later
                // additions to the builder do not reach the tracker's queue.
                val list = (first as ImmutableList.Builder<PeriodId>).build()
                val collector = queue.analyticsCollector
                val player: PlaybackApi = collector.player
                val tracker: PeriodQueueTracker = collector.queueTracker
                tracker.queue = ImmutableList.copyOf(list)
                // With an empty list the playing and reading periods keep their previous values;
                // only the queue itself is replaced.
                if (!list.isEmpty()) {
                    tracker.playingPeriod = list[0]
                    tracker.readingPeriod = second as PeriodId
                }
                // The current period is looked up only when none is set yet, so an existing value
                // survives a queue update unchanged.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        player, tracker.queue, tracker.playingPeriod, tracker.period
                    )
                }
                // Timelines are refreshed on every run, whether or not the list was empty.
                tracker.updateTimelines(player.currentTimeline)
            }
            18 -> {
                // The wrapper's delegate must be a PlayerCore; its analytics collector receives
                // the error.
                val collector = ((target as CachingWrapper).delegate as PlayerCore).analyticsCollector
                val pair = first as Pair<*, *>
                // The pair carries the window index first and the period id second, the same two
                // values the dispatcher branches read from their dispatcher.
                collector.onManagerError(pair.first as Int, pair.second as PeriodId, second as Exception)
            }
            19 -> {
                val dispatcher = target as DrmEventDispatcher
                val windowIndex = dispatcher.windowIndex
                (first as DrmEventListener).onManagerError(windowIndex, dispatcher.mediaPeriodId, second as Exception)
            }
            20 -> {
                val future = target as ListenableFuture<Bitmap>
                var bitmap: Bitmap? = null
                try {
                    // Futures.getDone requires a finished future and throws IllegalStateException
                    // otherwise, so this branch must be run as a listener of that future or after
                    // it is done.
                    bitmap = Futures.getDone(future)
                } catch (e: CancellationException) {
                    Logger.warn("failed to get bitmap", e)
                } catch (e: ExecutionException) {
                    Logger.warn("failed to get bitmap", e)
                }
                // A cancelled or failed bitmap load leaves bitmap null, so the metadata is still
                // built and the outer future still set, only without an image.
                val metadata = Conversions.toCompatMetadata(second as MediaInfo, bitmap)
                (first as SettableFuture<Any?>).set(metadata)
            }
            21 -> {
                val stub = target as LibraryStub
                val gate = stub.commandGate
                val controller = first as ControllerRecord
                // Command code 50004 gates this branch; when the controller lacks it, the sender
                // gets a null result and no session work is done.
                val allowed = gate.isCommandAvailable(controller, 50004)
                val sender = second as ResultSender
                if (!allowed) {
                    sender.sendResult(null)
                } else {
                    val session = stub.sessionImpl
                    session.trackController(controller)
                    Objects.requireNonNull(session.libraryCallback)
                    // The outcome is an already finished future carrying error code -6; its
                    // listener runs on the session executor, the transform runs next, and the
                    // forwarder then passes the transformed value to the sender.
                    val future = Futures.immediateFuture(LibraryOutcome.ofError(-6))
                    future.addListener(ResultListener(session, future, controller, 0), SessionExecutor(session, 0))
                    val transformed = Utils.transformAsync(future, ResultTransform(stub, 0))
                    transformed.addListener(ResultForwarder(transformed, sender, 0), MoreExecutors.directExecutor())
                }
            }
            22 -> {
                val stub = target as LibraryStub
                val gate = stub.commandGate
                val controller = first as ControllerRecord
                // Command code 50002 gates the unsubscribe; when it is missing nothing is sent
                // back, unlike type 21.
                if (gate.isCommandAvailable(controller, 50002)) {
                    val session = stub.sessionImpl
                    session.trackController(controller)
                    Objects.requireNonNull(session.libraryCallback)
                    // A finished success outcome with code 0 stamped with the current elapsed
                    // time; its listener is a type 23 task that drops the subscription on the
                    // session executor.
                    Futures.immediateFuture(LibraryOutcome(0, SystemClock.elapsedRealtime(), null, null, null, 1))
                        .addListener(DispatchTask(session, 23, controller, second as String), SessionExecutor(session, 0))
                }
            }
            23 -> {
                val session = target as LibrarySessionImpl
                val controller = first as ControllerRecord
                val callback: ControllerCallback = controller.callback
                val parentId = second as String
                // Both maps are cleared, one keyed by parent id and one by callback, and the
                // two-argument remove drops only that exact pairing, leaving other controllers
                // subscribed to the same parent.
                session.parentSubscriptions.remove(parentId, controller)
                session.callbackSubscriptions.remove(callback, parentId)
            }
            24 -> {
                val controller = target as SessionController
                controller.checkThread()
                val impl = controller.impl
                // A disconnected controller is treated as having an empty command set, so the loop
                // finds nothing and nothing is sent.
                val iterator = (if (!impl.isConnected()) CommandSet.EMPTY else impl.availableCommands()).commands.iterator()
                val action = first as String
                var match: CommandEntry? = null
                while (iterator.hasNext()) {
                    val command = iterator.next()
                    // Only custom entries match, meaning command code 0 with a custom action equal
                    // to the requested string; the first match stops the search.
                    if (command.commandCode == 0 && command.customAction == action) {
                        match = command
                        break
                    }
                }
                if (match != null) {
                    controller.checkThread()
                    // The command set is read again before sending, so a disconnect between the
                    // two reads turns it empty and the send is skipped.
                    val commands: CommandSet = if (!impl.isConnected()) CommandSet.EMPTY else impl.availableCommands()
                    if (commands.commands.contains(match)) {
                        val command = CommandEntry(action, second as Bundle)
                        val extras = Bundle.EMPTY
                        controller.checkThread()
                        Futures.addCallback(
                            if (impl.isConnected()) impl.sendCustomCommand(command, extras)
                            else Futures.immediateFuture(CommandResult(-100)),
                            ResultCallback(action, 2),
                            MoreExecutors.directExecutor()
                        )
                    }
                }
            }
            25 -> {
                val session = target as LibrarySessionImpl
                (first as Runnable).run()
                session.stub.controllerManager.processPending(second as ControllerRecord)
            }
            26 -> {
                val handler = target as MediaKeyHandler
                val session = handler.session as LibrarySessionImpl
                val controller = first as ControllerRecord
                // When the session takes the key itself, the event is dispatched with false;
                // otherwise the legacy stub is asked to run task 1 for the controller's remote
                // user.
                if (session.handlesMediaKeys(controller)) {
                    session.dispatchMediaKey(second as KeyEvent, false)
                } else {
                    val remoteUser: RemoteUser = controller.remoteUser
                    val legacyStub: LegacyStub = session.legacyStub
                    legacyStub.dispatch(1, LegacyTask(legacyStub, 1), remoteUser, true)
                }
                // The pending key is cleared on both paths, so a key is handled at most once per
                // task.
                handler.pendingMediaKey = null
            }
            27 -> {
                val service = target as MediaSessionService
                val notifications = first as NotificationController
                val controllerMap = notifications.controllerMap
                val session = second as SessionHandle
                // The session's presence in the map decides whether a controller is built; a
                // session already mapped reuses its existing entry.
                val containsKey = controllerMap.containsKey(session)
                val sessionImpl = session.impl
                if (!containsKey) {
                    val context = notifications.service
                    val listener = ControllerListener(context, session)
                    val connectionHints = Bundle()
                    connectionHints.putBoolean("androidx.media3.session.MediaNotificationManager", true)
                    val token: TokenInfo = sessionImpl.token
                    val hints = Bundle(connectionHints)
                    val mainLooper: Looper = Looper.getMainLooper()
                    val controllerFuture = ControllerFuture(mainLooper)
                    var bitmapLoader: CachingWrapper? = null
                    // Only legacy session tokens get a caching bitmap loader; for other tokens
                    // null is passed to the controller.
                    if (token.impl.isLegacySession()) {
                        bitmapLoader = CachingWrapper(SourceBitmapLoader(context))
                    }
                    val controller = SessionController(
                        context, token, hints, listener, mainLooper, controllerFuture, bitmapLoader
                    )
                    // The controller is bound on the main looper, posted or run at once depending
                    // on the calling thread.
                    Utils.postOrRun(Handler(mainLooper), ControllerBinder(controllerFuture, controller, 0))
                    // The future is stored before its listener is attached, so a second run for
                    // the same session finds the key and skips creating another controller.
                    controllerMap[session] = controllerFuture
                    controllerFuture.addListener(
                        ListenerTask(notifications, controllerFuture, listener, session, 16),
                        notifications.mainExecutor
                    )
                }
                // The service hook is replaced on every run, including when the session was
                // already mapped.
                sessionImpl.serviceHook = ServiceHook(service, 13)
            }
            28 -> {
                val session = target as LibrarySessionImpl
                // A released session ignores the command; otherwise it is applied to the session's
                // player.
                if (!session.isReleased()) {
                    val player: WrappedPlayer = session.player
                    val controllerTarget = first as ControllerTarget
                    val command = second as PlayerCommand
                    PlayerCalls.apply(player, command)
                }
            }
            else -> {
                // Any type code without its own branch lands here; the selected id is stored on
                // the state before the track group is built.
                val holder = (target as SelectionEvent).holder
                val selectedId = first as String
                val state = holder.state as SelectionState
                state.selectedId = selectedId
                val source = second as TrackSource
                val group = source.createGroup()
                val tracker = state.tracker
                // A null group leaves the registry and the dirty flag untouched, but the tracker
                // is refreshed either way.
                if (group != null) {
                    val manager = tracker.manager
                    val index = source.index()
                    val registry = manager.registry
                    // The group is stored under the source's index, replacing whatever group was
                    // there before.
                    registry.groups.put(index, group)
                    tracker.dirty = true
                }
                tracker.refresh()
            }
        }
    }
}

/** Lets the expected parameter type of a library call decide the generic arguments. */
@Suppress("UNCHECKED_CAST")
private fun <T> Any?.uncheckedCast(): T = this as T
