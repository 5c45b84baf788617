// Stand-in for media3's MediaSessionService.
package androidx.media3.session

import android.app.Service
import android.content.Intent

open class MediaSessionService : Service() {
    /**
     * Always null here, whatever the intent; media3's service returns its session binder for the
     * actions it serves.
     */
    override fun onBind(intent: Intent?) = null
}
