/*
 * A factory shape that builds selections from a group array, and a seek state of sample rate and
 * total samples.
 */
package extractor

import com.google.common.collect.ImmutableList
import media.TrackGroupArray

fun interface TrackFactory {
    fun createSelections(index: Int, trackGroupArray: TrackGroupArray, trackValues: IntArray): ImmutableList<*>
}

class SeekState(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long)
