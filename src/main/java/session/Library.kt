/*
 * Runs the library session: LibrarySessionImpl owns the player, a handler on its thread, its
 * stubs, its token and per-controller bookkeeping. ControllerManager gates commands and drains
 * queued work, and LegacyStub runs tasks until release. Outcome futures pass through
 * ResultTransform, ResultListener and ResultForwarder back to callers.
 */
package session

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import com.google.common.collect.HashMultimap
import com.google.common.collect.Multimap
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import compat.RemoteUser
import compat.ResultSender
import hooks.ServiceHook
import java.util.concurrent.Executor
import util.Utils

class ControllerCallback

class ControllerRecord(val callback: ControllerCallback, val remoteUser: RemoteUser)

/** The session commands granted to each controller, and the commands each has waiting. */
class ControllerManager {
    val sessionCommands = HashMap<ControllerRecord, Set<Int>>()
    val pending = HashMap<ControllerRecord, MutableList<Runnable>>()

    /**
     * Unknown controllers and codes that were not granted both give false.
     */
    fun isCommandAvailable(record: ControllerRecord, commandCode: Int) = sessionCommands[record]?.contains(commandCode) == true

    fun processPending(record: ControllerRecord) {
        // Removing first means each list runs once; work queued for the record while it runs waits
        // in a new list for the next call.
        pending.remove(record)?.forEach { it.run() }
    }
}

class LibraryStub(val sessionImpl: LibrarySessionImpl) {
    val commandGate = ControllerManager()
    val controllerManager get() = commandGate
}

class WrappedPlayer {
    var playWhenReady = false
}

fun interface PlayerCommand {
    fun applyTo(player: WrappedPlayer)
}

object PlayerCalls {
    fun apply(player: WrappedPlayer, command: PlayerCommand) = command.applyTo(player)
}

class ControllerTarget

class LibrarySessionImpl(
    val player: WrappedPlayer,
    legacy: Boolean,
    val libraryCallback: ((CommandEntry, Bundle) -> CommandResult)?,
) {
    /**
     * The looper of the constructing thread, or the main looper if that thread has none;
     * SessionExecutor runs session work on it.
     */
    val handler = Handler(Utils.defaultLooper())
    val stub = LibraryStub(this)
    val legacyStub = LegacyStub(this)
    val token = TokenInfo(TokenImpl(this, legacy))
    var serviceHook: ServiceHook? = null
    var availableCommands = CommandSet.EMPTY
    /**
     * A set, so tracking a record twice changes nothing.
     */
    val controllers = LinkedHashSet<ControllerRecord>()
    /**
     * The last non-zero result code per controller, written by ResultListener.
     */
    val errors = HashMap<ControllerRecord, Int>()
    val parentSubscriptions: Multimap<String, ControllerRecord> = HashMultimap.create()
    val callbackSubscriptions: Multimap<ControllerCallback, String> = HashMultimap.create()
    private var released = false

    fun trackController(record: ControllerRecord) {
        controllers.add(record)
    }

    fun handlesMediaKeys(record: ControllerRecord) = record in controllers

    fun dispatchMediaKey(event: KeyEvent, doubleTap: Boolean) {
        // Other key codes and doubleTap are ignored; PLAY_PAUSE flips the current value.
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> player.playWhenReady = true
            KeyEvent.KEYCODE_MEDIA_PAUSE -> player.playWhenReady = false
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> player.playWhenReady = !player.playWhenReady
        }
    }

    fun onCustomCommand(command: CommandEntry, args: Bundle): ListenableFuture<CommandResult> =
        Futures.immediateFuture(libraryCallback!!(command, args))

    fun release() {
        // One-way: nothing clears the flag, and ControllerImpl.isConnected and LegacyStub.dispatch
        // both check it.
        released = true
    }

    fun isReleased() = released
}

class LegacyStub(val session: LibrarySessionImpl) {
    var currentUser: RemoteUser? = null

    /** Runs the task for the remote user, unless the session is released. */
    fun dispatch(command: Int, task: LegacyTask, user: RemoteUser, triggeredByKey: Boolean) {
        // A released session neither runs the task nor changes currentUser.
        if (session.isReleased()) return
        currentUser = user
        task.run()
    }
}

/** Kind 1 toggles play and pause. */
class LegacyTask(val stub: LegacyStub, val kind: Int) : Runnable {
    override fun run() {
        val player = stub.session.player
        // The toggle is the same whatever kind holds.
        player.playWhenReady = !player.playWhenReady
    }
}

class LibraryOutcome(
    val resultCode: Int,
    val completionTimeMs: Long,
    val value: Any?,
    val params: Any?,
    val sessionError: Any?,
    val valueType: Int,
) {
    companion object {
        /**
         * Errors carry no value, params or session error, and are stamped with elapsedRealtime,
         * the milliseconds since boot.
         */
        fun ofError(code: Int) = LibraryOutcome(code, SystemClock.elapsedRealtime(), null, null, null, 4)
    }
}

/** Records an error outcome for the controller on the session. */
class ResultListener(
    val session: LibrarySessionImpl,
    val future: ListenableFuture<LibraryOutcome>,
    val record: ControllerRecord,
    val kind: Int,
) : Runnable {
    override fun run() {
        // The future must already be complete or getDone throws; a failed future also throws out
        // of run.
        val outcome = Futures.getDone(future)
        // Code 0 leaves any earlier error for the record in place.
        if (outcome.resultCode != 0) session.errors[record] = outcome.resultCode
    }
}

/** The outcome's value when it succeeded, else null. */
class ResultTransform(val stub: LibraryStub, val kind: Int) : AsyncFunction<LibraryOutcome, Any?> {
    override fun apply(outcome: LibraryOutcome): ListenableFuture<Any?> =
        Futures.immediateFuture(if (outcome.resultCode == 0) outcome.value else null)
}

class ResultForwarder(val future: ListenableFuture<*>, val sender: ResultSender, val kind: Int) : Runnable {
    /**
     * Needs a completed future; its value, null included, is sent once, and a second run throws
     * from ResultSender.
     */
    override fun run() = sender.sendResult(Futures.getDone(future))
}

class SessionExecutor(val session: LibrarySessionImpl, val kind: Int) : Executor {
    /**
     * Commands run inline when already on the session handler's thread, else they are posted to
     * it.
     */
    override fun execute(command: Runnable) = Utils.postOrRun(session.handler, command)
}
