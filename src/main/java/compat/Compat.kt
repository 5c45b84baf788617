/*
 * Identifies a remote caller by package and uid, and delivers at most one result to it.
 */
package compat

class RemoteUser(val packageName: String, val uid: Int)

/** Sends one result back to the remote caller. */
class ResultSender {
    var result: Any? = null
        private set
    var isSent = false
        private set

    fun sendResult(result: Any?) {
        // A second send throws IllegalStateException and leaves the first result in place.
        check(!isSent) { "The result is already sent" }
        this.result = result
        isSent = true
    }
}
