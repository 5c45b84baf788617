// Stand-in for ExoPlayer's AudioRendererEventListener.
package com.google.android.exoplayer2.audio

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation

fun interface AudioRendererEventListener {
    fun onAudioInputFormatChanged(format: Format, evaluation: DecoderReuseEvaluation)

    class EventDispatcher(val listener: AudioRendererEventListener) {
        companion object {
            /**
             * Calls the listener at once on this thread; ExoPlayer's dispatcher posts the call to
             * its handler.
             */
            fun inputFormatChanged(dispatcher: EventDispatcher, format: Format, evaluation: DecoderReuseEvaluation) =
                dispatcher.listener.onAudioInputFormatChanged(format, evaluation)
        }
    }
}
