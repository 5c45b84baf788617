// Stand-in for the support library's media session callback handler.
package android.support.v4.media

/** [session] is the session; [pendingMediaKey] the pending media key, cleared once it is dispatched. */
class MediaKeyHandler(@JvmField val session: Any?) {
    @JvmField var pendingMediaKey: Any? = null
}
