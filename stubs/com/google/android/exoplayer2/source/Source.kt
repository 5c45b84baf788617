// Stand-in for ExoPlayer's MediaLoadData and MediaSourceEventListener.
package com.google.android.exoplayer2.source

class MediaLoadData(val dataType: Int)

fun interface MediaSourceEventListener {
    fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: Any?, mediaLoadData: MediaLoadData)

    class EventDispatcher(val windowIndex: Int, val mediaPeriodId: Any?) {
        companion object {
            /**
             * Calls the one listener directly; ExoPlayer posts to every registered listener's
             * handler.
             */
            fun downstreamFormatChanged(dispatcher: EventDispatcher, listener: MediaSourceEventListener, data: MediaLoadData) =
                listener.onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.mediaPeriodId, data)
        }
    }
}
