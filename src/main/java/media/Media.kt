/*
 * Empty payload types and a player event listener whose callbacks all default to doing nothing, so
 * an implementer overrides only the events it needs.
 */
package media

import common.MediaInfo
import cue.CueGroup

class TrackGroupArray(@JvmField val length: Int)

class AudioAttributesHolder

class TrackSelectionParams

class Metadata

interface PlayerEventListener {
    fun onAudioAttributesChanged(attributes: AudioAttributesHolder) {}

    fun onTrackSelectionParametersChanged(parameters: TrackSelectionParams) {}

    fun onCues(cueGroup: CueGroup) {}

    fun onMediaMetadataChanged(mediaMetadata: MediaInfo) {}

    fun onMetadata(metadata: Metadata) {}
}
