/*
 * Connects controllers to a library session: the token names the session, ControllerImpl forwards
 * connection state and commands to it, and ControllerBinder connects the controller before
 * completing its future. Conversions builds platform metadata from title, artist and optional art.
 */
package session

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.os.Bundle
import android.os.Looper
import cache.CachingWrapper
import com.google.common.util.concurrent.AbstractFuture
import common.MediaInfo

class CommandResult(val resultCode: Int)

class CommandEntry(val customAction: String, val customExtras: Bundle) {
    /**
     * Every entry reports code 0, whatever its custom action.
     */
    val commandCode = 0
}

class CommandSet(val commands: Set<CommandEntry>) {
    companion object {
        val EMPTY = CommandSet(emptySet())
    }
}

class TokenImpl(val session: LibrarySessionImpl, private val legacy: Boolean) {
    fun isLegacySession() = legacy
}

class TokenInfo(val impl: TokenImpl)

class SessionHandle(val impl: LibrarySessionImpl)

/** A controller of the session that its token names, used on the thread of its looper. */
class SessionController(
    val context: Context,
    val token: TokenInfo,
    val connectionHints: Bundle,
    val listener: ControllerListener,
    private val applicationLooper: Looper,
    future: ControllerFuture,
    val bitmapLoader: CachingWrapper?,
) {
    /**
     * Taken from the token's session, so controllers built from one token share that session.
     */
    val impl = ControllerImpl(token.impl.session)

    /**
     * A thread with no looper also fails, since myLooper then returns null.
     */
    fun checkThread() = check(Looper.myLooper() == applicationLooper) { "Called off the controller's thread" }
}

class ControllerImpl(private val session: LibrarySessionImpl) {
    private var connected = false

    fun connect() {
        connected = true
    }

    /**
     * Releasing the session ends the connection without any call here.
     */
    fun isConnected() = connected && !session.isReleased()

    fun availableCommands() = session.availableCommands

    fun sendCustomCommand(command: CommandEntry, args: Bundle) = session.onCustomCommand(command, args)
}

class ControllerFuture(val looper: Looper) : AbstractFuture<SessionController>() {
    /**
     * Made public so ControllerBinder can complete it; returns false if the future was already
     * completed or cancelled.
     */
    public override fun set(value: SessionController) = super.set(value)
}

class ControllerBinder(val future: ControllerFuture, val controller: SessionController, val kind: Int) : Runnable {
    override fun run() {
        // Connecting first means whoever reads the completed future gets a connected controller.
        controller.impl.connect()
        future.set(controller)
    }
}

class ControllerListener(val context: Context, val session: SessionHandle) {
    var controller: SessionController? = null
}

object Conversions {
    fun toCompatMetadata(info: MediaInfo, bitmap: Bitmap?): MediaMetadata {
        val builder = MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, info.title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, info.artist)
        // Title and artist are put even when null; art is added only when a bitmap is present.
        if (bitmap != null) builder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap)
        return builder.build()
    }
}
