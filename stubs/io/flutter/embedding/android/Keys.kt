// Stand-in for the Flutter embedding's key responders, KeyboardManager and KeyboardMap.
package io.flutter.embedding.android

import android.view.KeyEvent

class KeyboardManager {
    interface Responder {
        fun interface OnKeyEventHandledCallback {
            fun onKeyEventHandled(canHandleEvent: Boolean)
        }
    }
}

object KeyChannelResponder {
    @JvmStatic
    fun reportHandled(callback: KeyboardManager.Responder.OnKeyEventHandledCallback, isEventHandled: Boolean) =
        callback.onKeyEventHandled(isEventHandled)
}

class KeyboardMap {
    class KeyPair(val physicalKey: Long, val logicalKey: Long)
}

class KeyEmbedderResponder {
    val sent = ArrayList<Pair<Long, Long>>()

    companion object {
        fun sendKeyEvent(responder: KeyEmbedderResponder, pair: KeyboardMap.KeyPair, event: KeyEvent) {
            responder.sent.add(pair.logicalKey to event.eventTime)
        }
    }
}
