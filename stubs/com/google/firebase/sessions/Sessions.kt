// Stand-in for Firebase sessions' EventGDTLogger and SessionEvent.
package com.google.firebase.sessions

class SessionEvent(val eventType: String, val sessionId: String)

class EventGDTLogger {
    companion object {
        /**
         * Joins type and id with a colon; Firebase sessions encode the event as JSON.
         */
        @JvmStatic
        fun encode(logger: EventGDTLogger, event: SessionEvent) = "${event.eventType}:${event.sessionId}".toByteArray()
    }
}
