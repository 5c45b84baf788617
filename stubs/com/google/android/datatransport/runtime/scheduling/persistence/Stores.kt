// Stand-in for the Android data transport runtime's event and client health stores.
package com.google.android.datatransport.runtime.scheduling.persistence

/** Holds event timestamps; a clean-up drops those older than [oldestKeptMs]. */
class EventStore(private val timestampsMs: MutableList<Long>, private val oldestKeptMs: Long) {
    fun cleanUp(): Int {
        val before = timestampsMs.size
        timestampsMs.removeAll { it < oldestKeptMs }
        return before - timestampsMs.size
    }
}

class ClientHealthMetricsStore(private val droppedByReason: Map<String, Long>) {
    fun loadClientMetrics(): Map<String, Long> = HashMap(droppedByReason)
}
