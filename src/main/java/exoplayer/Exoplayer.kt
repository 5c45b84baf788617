/*
 * AnalyticsCollector owns a PeriodQueueTracker for its player and records each DRM manager error
 * as a window, period and exception triple; PeriodQueue and PlayerCore only hold a collector.
 */
package exoplayer

import analytics.PeriodQueueTracker
import app.dispatch.PeriodId
import common.PlaybackApi
import drm.DrmEventListener

class AnalyticsCollector(val player: PlaybackApi) : DrmEventListener {
    val queueTracker = PeriodQueueTracker()
    val drmErrors = ArrayList<Triple<Int, PeriodId?, Exception>>()

    override fun onManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception) {
        drmErrors.add(Triple(windowIndex, periodId, error))
    }
}

class PeriodQueue(val analyticsCollector: AnalyticsCollector)

class PlayerCore(val analyticsCollector: AnalyticsCollector)
