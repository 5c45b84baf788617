/*
 * Tracks the queue of media periods and which ones are playing, reading and current, and keeps the
 * player's timeline for each of them whose uid the timeline still lists. findCurrentPeriod writes
 * into a shared Period while it looks up a period.
 */
package analytics

import app.dispatch.PeriodId
import com.google.common.collect.ImmutableList
import common.PlaybackApi

/** Scratch for the period that the player is in. */
class Period {
    var uid: Any? = null
}

class PeriodQueueTracker {
    var queue: ImmutableList<PeriodId> = ImmutableList.of()
    var playingPeriod: PeriodId? = null
    var readingPeriod: PeriodId? = null
    var currentPeriod: PeriodId? = null
    var period = Period()
    var timelines: Map<PeriodId, List<Any>> = emptyMap()
        private set

    /** Keeps the timeline for each tracked period that it holds. */
    fun updateTimelines(timeline: List<Any>) {
        // A period that appears in the queue and also in a single field ends up as one key once
        // the list is associated.
        val tracked = queue + listOfNotNull(playingPeriod, readingPeriod, currentPeriod)
        timelines = tracked.filter { it.uid in timeline }.associateWith { timeline }
    }

    companion object {
        fun findCurrentPeriod(player: PlaybackApi, queue: List<PeriodId>, playingPeriod: PeriodId?, period: Period): PeriodId? {
            // An index outside the timeline gives a null uid, which no PeriodId can hold, so the
            // result falls back to playingPeriod.
            period.uid = player.currentTimeline.getOrNull(player.currentPeriodIndex)
            return queue.firstOrNull { it.uid == period.uid } ?: playingPeriod
        }
    }
}
