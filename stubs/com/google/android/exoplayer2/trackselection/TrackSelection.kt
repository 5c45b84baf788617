// Stand-in for ExoPlayer's track selection classes.
package com.google.android.exoplayer2.trackselection

import java.util.Random

interface ExoTrackSelection {
    class Definition(vararg val tracks: Int)
}

class TrackSelectionUtil {
    fun interface AdaptiveTrackSelectionFactory {
        fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection
    }
}

class RandomTrackSelection(val definition: ExoTrackSelection.Definition, random: Random) : ExoTrackSelection {
    /**
     * Chosen once and fixed here; ExoPlayer's RandomTrackSelection picks again on each selection
     * update.
     */
    val selectedTrack = definition.tracks[random.nextInt(definition.tracks.size)]

    class Factory(private val random: Random) {
        companion object {
            @JvmStatic
            fun createSelection(factory: Factory, definition: ExoTrackSelection.Definition) =
                RandomTrackSelection(definition, factory.random)
        }
    }
}
