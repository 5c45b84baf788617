// Stand-in for ExoPlayer's DecoderReuseEvaluation.
package com.google.android.exoplayer2.decoder

class DecoderReuseEvaluation(val decoderName: String, val result: Int)
