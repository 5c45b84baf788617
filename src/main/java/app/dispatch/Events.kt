/*
 * Carriers for period ids, load data and dispatchers whose window and period can change, plus a
 * task that hands a bound controller to its listener.
 */
package app.dispatch

import com.google.common.util.concurrent.Futures
import notification.NotificationController
import session.ControllerFuture
import session.ControllerListener
import session.SessionHandle

data class PeriodId(val uid: Any)

class LoadData(val dataType: Int)

class SourceEventDispatcher(var windowIndex: Int, var mediaPeriodId: PeriodId?)

fun interface SourceEventListener {
    fun onSourceEvent(windowIndex: Int, periodId: PeriodId, loadData: LoadData)
}

/** Once the controller is bound, hands it to the listener; a failed binding drops the session. */
class ListenerTask(
    val notifications: NotificationController,
    val future: ControllerFuture,
    val listener: ControllerListener,
    val session: SessionHandle,
    val kind: Int,
) : Runnable {
    override fun run() {
        try {
            // getDone throws unless the future is already complete, so run must follow completion;
            // failure, cancellation or an early run removes the session's entry.
            listener.controller = Futures.getDone(future)
        } catch (e: Exception) {
            notifications.controllerMap.remove(session)
        }
    }
}
