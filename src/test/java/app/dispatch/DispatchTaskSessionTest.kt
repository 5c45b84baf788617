/*
 * Runs each DispatchTask type from 21 to 28 synchronously under Robolectric, then checks the state
 * it leaves in the session, record, handler or notification controller. JUnit makes a new instance
 * for each test, so every test gets a fresh session, record and notification controller from these
 * fields. Permission cases run the same task twice: once before a session command is granted
 * through commandGate.sessionCommands, and once after.
 */
package app.dispatch

import android.os.*
import android.support.v4.media.MediaKeyHandler
import android.util.Log
import android.view.KeyEvent
import androidx.media3.session.MediaSessionService
import com.google.common.collect.ImmutableSetMultimap
import compat.*
import imaging.SourceBitmapLoader
import notification.NotificationController
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import session.*

@RunWith(RobolectricTestRunner::class)
class DispatchTaskSessionTest {
    private val record = ControllerRecord(ControllerCallback(), RemoteUser("app", 7))
    private val service = MediaSessionService()
    private val notifications = NotificationController(service)
    // The handler always answers -2 and logs "sent " plus the "x" extra under the tag "dispatch",
    // so a "sent" line in type24 proves the handler ran.
    private val session = LibrarySessionImpl(WrappedPlayer(), true) { command, _ ->
        CommandResult(-2).also { Log.w("dispatch", "sent " + command.customExtras.getString("x")) }
    }

    @Test
    fun type21SendsTheErrorOutcomeOnlyWithTheCommand() {
        val senders = List(2) { ResultSender() }
        DispatchTask(session.stub, record, senders[0], "parent").run()
        assertEquals(mapOf<Any, Any>(), session.errors)
        session.stub.commandGate.sessionCommands[record] = setOf(50004)
        DispatchTask(session.stub, record, senders[1], "parent").run()
        // Both senders end up sent either way. Only the run after 50004 is granted maps the record
        // to -6 in session.errors, and the second sender's result stays null.
        assertEquals(listOf(true, true, null, mapOf(record to -6)), senders.map { it.isSent } + senders[1].result + session.errors)
    }

    @Test
    fun type22UnsubscribesOnlyWithTheCommand() {
        session.parentSubscriptions.put("parent", record)
        session.callbackSubscriptions.put(record.callback, "parent")
        DispatchTask(session.stub, 22, record, "parent").run()
        assertEquals(listOf(1, 1, setOf<Any>()), listOf(session.parentSubscriptions.size(), session.callbackSubscriptions.size(), session.controllers))
        // Without 50002, one entry stays in each subscription index and no controller is tracked.
        // Once 50002 is granted, both indexes are emptied and the record joins
        // session.controllers.
        session.stub.commandGate.sessionCommands[record] = setOf(50002)
        DispatchTask(session.stub, 22, record, "parent").run()
        assertEquals(listOf(0, 0, setOf(record)), listOf(session.parentSubscriptions.size(), session.callbackSubscriptions.size(), session.controllers))
    }

    @Test
    fun type23RemovesTheSubscriptionFromBothIndexes() {
        val other = ControllerRecord(ControllerCallback(), RemoteUser("other", 8))
        session.parentSubscriptions.putAll("p", listOf(record, other))
        session.parentSubscriptions.put("q", record)
        session.callbackSubscriptions.putAll(record.callback, listOf("p", "q"))
        DispatchTask(session, 23, record, "p").run()
        // Only the ("p", record) pair is removed: other keeps "p" and the record keeps "q". So the
        // 3 parent entries become 2, and the 2 callback entries become 1.
        assertEquals(ImmutableSetMultimap.of("p", other, "q", record), session.parentSubscriptions)
        assertEquals(ImmutableSetMultimap.of(record.callback, "q"), session.callbackSubscriptions)
    }

    @Test
    fun type24SendsAnAvailableCustomAction() {
        val like = CommandEntry("like", Bundle.EMPTY)
        session.availableCommands = CommandSet(setOf(like))
        val looper = Looper.getMainLooper()
        val controller = SessionController(service, session.token, Bundle(), ControllerListener(service, SessionHandle(session)), looper, ControllerFuture(looper), null)
        // Puts each action's name in its "x" extra, so the handler's log line shows which action
        // arrived.
        val send = { action: String -> DispatchTask(notifications, controller, action, Bundle().apply { putString("x", action) }).run() }
        send("like")
        controller.impl.connect()
        send("share")
        send("like")
        // The send before connect() and the unavailable "share" log nothing. This set releases the
        // session inside contains(), so the last "like" passes the check but fails with -100, with
        // no "sent" line before it.
        session.availableCommands = CommandSet(object : HashSet<CommandEntry>(setOf(like)) {
            override fun contains(element: CommandEntry) = super.contains(element).also { session.release() }
        })
        send("like")
        val logs = ShadowLog.getLogsForTag("dispatch").map { it.msg }
        assertEquals(listOf("sent like", "custom action like failed: -2", "custom action like failed: -100"), logs)
    }

    @Test
    fun type25RunsTheTaskThenThePendingCommands() {
        val order = mutableListOf<String>()
        session.stub.controllerManager.pending[record] = mutableListOf(Runnable { order.add("pending") })
        DispatchTask(session, 25, Runnable { order.add("task") }, record).run()
        // The task's own runnable runs before the record's pending commands, and the pending map
        // ends empty.
        assertEquals(listOf("task", "pending"), order)
        assertTrue(session.stub.controllerManager.pending.isEmpty())
    }

    @Test
    fun type26DispatchesTheMediaKey() {
        val handler = MediaKeyHandler(session).apply { pendingMediaKey = "key" }
        val play = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
        DispatchTask(handler, 26, record, play).run()
        // Even for an untracked record, the play key sets playWhenReady, makes the record's user
        // current on the legacy stub and clears the pending key.
        assertEquals(listOf(true, record.remoteUser, null), listOf(session.player.playWhenReady, session.legacyStub.currentUser, handler.pendingMediaKey))
        session.trackController(record)
        handler.pendingMediaKey = "key"
        DispatchTask(handler, 26, record, play).run()
        assertEquals(listOf(true, null), listOf(session.player.playWhenReady, handler.pendingMediaKey))
    }

    @Test
    fun type27CreatesOneControllerPerSession() {
        val handle = SessionHandle(session)
        DispatchTask(service, 27, notifications, handle).run()
        val future = notifications.controllerMap.getValue(handle)
        val controller = future.get()
        assertTrue(controller.impl.isConnected() && controller.bitmapLoader!!.delegate is SourceBitmapLoader)
        assertSame(controller, controller.listener.controller)
        val hook = session.serviceHook!!
        DispatchTask(service, 27, notifications, handle).run()
        assertSame(future, notifications.controllerMap.getValue(handle))
        // A second run for the same handle reuses the controller future but installs a new
        // serviceHook.
        assertNotSame(hook, session.serviceHook)
        val plain = SessionHandle(LibrarySessionImpl(WrappedPlayer(), false, null))
        DispatchTask(service, 27, notifications, plain).run()
        // A session built with false and no command handler yields a controller with no bitmap
        // loader.
        assertNull(notifications.controllerMap.getValue(plain).get().bitmapLoader)
    }

    @Test
    fun type28AppliesTheCommandUnlessReleased() {
        val play = PlayerCommand { it.playWhenReady = !it.playWhenReady }
        DispatchTask(session, 28, ControllerTarget(), play).run()
        session.release()
        // The command toggles playWhenReady, so this run after release() must be skipped, or the
        // two toggles would cancel out.
        DispatchTask(session, 28, ControllerTarget(), play).run()
        assertTrue(session.player.playWhenReady)
    }
}
