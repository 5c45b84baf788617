/*
 * A one-argument listener shape, and a track selection that records index, groups, track index,
 * selector and value.
 */
package selection

import media.TrackGroupArray

fun interface PlayerListener {
    fun invoke(listener: Any?)
}

class TrackSelector

class TrackSelection(
    val index: Int,
    val groups: TrackGroupArray,
    val trackIndex: Int,
    val selector: TrackSelector,
    val trackValue: Int,
)
