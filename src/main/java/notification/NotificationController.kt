/*
 * Keeps each session's controller future keyed by session, plus a main-thread executor;
 * ListenerTask removes an entry when its binding fails.
 */
package notification

import androidx.media3.session.MediaSessionService
import concurrent.MainExecutor
import session.ControllerFuture
import session.SessionHandle

class NotificationController(val service: MediaSessionService) {
    val controllerMap = HashMap<SessionHandle, ControllerFuture>()
    val mainExecutor = MainExecutor()
}
