/*
 * Watches a custom action's result future: a non-zero result code or a failure is logged as a
 * warning that names the action.
 */
package callbacks

import com.google.common.util.concurrent.FutureCallback
import session.CommandResult
import util.Logger

/** Logs a custom action that did not succeed. */
class ResultCallback(val action: String, val kind: Int) : FutureCallback<CommandResult> {
    override fun onSuccess(result: CommandResult) {
        // Code 0 counts as success and logs nothing.
        if (result.resultCode != 0) Logger.warn("custom action $action failed: ${result.resultCode}", null)
    }

    override fun onFailure(t: Throwable) = Logger.warn("custom action $action failed", t)
}
