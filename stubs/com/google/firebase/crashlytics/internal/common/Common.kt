// Stand-in for Crashlytics' SessionReportingCoordinator and Utils.
package com.google.firebase.crashlytics.internal.common

import com.google.android.gms.tasks.Task
import java.util.concurrent.CountDownLatch

class SessionReportingCoordinator {
    val sentReports = ArrayList<Any?>()

    companion object {
        /** Records the report of a successful send task; whether it went out. */
        @JvmStatic
        fun onReportSendComplete(coordinator: SessionReportingCoordinator, task: Task<*>): Boolean {
            if (task.isSuccessful) coordinator.sentReports.add(task.result)
            return task.isSuccessful
        }
    }
}

object Utils {
    @JvmStatic
    fun countDown(latch: CountDownLatch, task: Task<*>): Long {
        latch.countDown()
        return latch.count
    }
}
