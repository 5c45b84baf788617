// Stand-in for Crashlytics' CrashlyticsWorker.
package com.google.firebase.crashlytics.internal.concurrency

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

object CrashlyticsWorker {
    @JvmStatic
    fun runAfter(runnable: Runnable, task: Task<*>): Task<*> {
        runnable.run()
        return task
    }

    @JvmStatic
    fun continueOnSuccess(continuation: SuccessContinuation<Any?, *>, task: Task<Any?>): Task<*> =
        if (task.isSuccessful) continuation.then(task.result)
        else TaskCompletionSource<Any?>().apply { setException(task.exception!!) }.task
}
