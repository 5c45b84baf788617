// Stand-in for ExoPlayer's DrmSessionEventListener.
package com.google.android.exoplayer2.drm

fun interface DrmSessionEventListener {
    fun onDrmSessionManagerError(windowIndex: Int, mediaPeriodId: Any?, error: Exception)

    class EventDispatcher(val windowIndex: Int, val mediaPeriodId: Any?) {
        companion object {
            /**
             * Calls the listener directly; ExoPlayer posts to each registered listener's handler.
             */
            fun drmSessionManagerError(dispatcher: EventDispatcher, listener: DrmSessionEventListener, error: Exception) =
                listener.onDrmSessionManagerError(dispatcher.windowIndex, dispatcher.mediaPeriodId, error)
        }
    }
}
