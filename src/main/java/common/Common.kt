/*
 * Two plain holders: a media title and artist, and the player's timeline with its current period
 * index.
 */
package common

class MediaInfo(val title: String?, val artist: String?)

/** The player: its timeline is the uids of its periods, in order. */
class PlaybackApi(var currentTimeline: List<Any>, var currentPeriodIndex: Int)
