/*
 * Runs commands on the main thread, inline when already there, otherwise posted to the main
 * looper.
 */
package concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import util.Utils

class MainExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) = Utils.postOrRun(handler, command)
}
