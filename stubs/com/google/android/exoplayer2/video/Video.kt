// Stand-in for ExoPlayer's VideoFrameReleaseHelper and VideoRendererEventListener.
package com.google.android.exoplayer2.video

import android.view.Display
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation

class VideoFrameReleaseHelper {
    var displayRefreshRate = 0f

    interface DisplayHelper {
        fun interface Listener {
            fun onDefaultDisplayChanged(defaultDisplay: Display?)
        }
    }

    companion object {
        @JvmStatic
        fun updateDisplayRefreshRate(helper: VideoFrameReleaseHelper, display: Display) {
            helper.displayRefreshRate = display.refreshRate
        }
    }
}

fun interface VideoRendererEventListener {
    fun onVideoInputFormatChanged(format: Format, evaluation: DecoderReuseEvaluation)

    class EventDispatcher(val listener: VideoRendererEventListener) {
        companion object {
            /**
             * Calls the listener at once on this thread; ExoPlayer's dispatcher posts the call to
             * its handler.
             */
            fun inputFormatChanged(dispatcher: EventDispatcher, format: Format, evaluation: DecoderReuseEvaluation) =
                dispatcher.listener.onVideoInputFormatChanged(format, evaluation)
        }
    }
}
