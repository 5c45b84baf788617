// Stand-in for ExoPlayer's Util.
package com.google.android.exoplayer2.util

import com.google.common.util.concurrent.SettableFuture

object Util {
    fun <T> runWithCompletion(future: SettableFuture<T>, task: Runnable, value: T) {
        try {
            if (!future.isCancelled) {
                task.run()
                future.set(value)
            }
        } catch (e: Throwable) {
            future.setException(e)
        }
    }
}
