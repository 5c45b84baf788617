// Stand-in for ExoPlayer's extractor BinarySearchSeeker and FlacStreamMetadata.
package com.google.android.exoplayer2.extractor

class BinarySearchSeeker {
    fun interface SeekTimestampConverter {
        fun timeUsToTargetTime(timeUs: Long): Long
    }
}

class FlacStreamMetadata(private val sampleRate: Int, private val totalSamples: Long) {
    /**
     * Negative times are not clamped to 0 here, unlike ExoPlayer.
     */
    fun getSampleNumber(timeUs: Long): Long = minOf(sampleRate * timeUs / 1_000_000, totalSamples - 1)
}
