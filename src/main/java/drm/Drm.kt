/*
 * A deferred action, a DRM event dispatcher whose window and period can change, and its error
 * listener.
 */
package drm

import app.dispatch.PeriodId

fun interface DeferredAction {
    fun run()
}

class DrmEventDispatcher(var windowIndex: Int, var mediaPeriodId: PeriodId?)

fun interface DrmEventListener {
    fun onManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception)
}
