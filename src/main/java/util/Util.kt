/*
 * Shared helpers: clamping, warning logs under one tag, future chaining on the direct executor,
 * and looper-aware posting.
 */
package util

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors

fun interface CallbackRunner {
    fun accept(value: Any?)
}

interface EventResponder

object MathUtil {
    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long) = Math.max(min, Math.min(value, max))
}

object Logger {
    fun warn(message: String, error: Throwable?) {
        Log.w("dispatch", message, error)
    }
}

object Utils {
    fun <I, O> transformAsync(future: ListenableFuture<I>, function: AsyncFunction<in I, out O>): ListenableFuture<O> =
        Futures.transformAsync(future, function, MoreExecutors.directExecutor())

    fun defaultLooper(): Looper = Looper.myLooper() ?: Looper.getMainLooper()

    /** Runs at once on the handler's own thread, else posts. */
    fun postOrRun(handler: Handler, runnable: Runnable) {
        if (handler.looper == Looper.myLooper()) runnable.run() else handler.post(runnable)
    }
}
