/*
 * Wraps media metadata in a playback state and that state in a holder.
 */
package playback

import common.MediaInfo

class PlaybackState(@JvmField val mediaMetadata: MediaInfo)

class MetadataHolder(@JvmField val state: PlaybackState)
