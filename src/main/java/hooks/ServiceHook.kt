/*
 * Pairs a media session service with an integer kind.
 */
package hooks

import androidx.media3.session.MediaSessionService

class ServiceHook(val service: MediaSessionService, val kind: Int)
