// Stand-in for the support library's media session callback handler.
package android.support.v4.media

/** [c] is the session; [b] the pending media key, cleared once it is dispatched. */
class a_2(@JvmField val c: Any?) {
    @JvmField var b: Any? = null
}
