/*
 * SelectionTracker publishes a copy of its registry's groups, reached through the manager,
 * whenever dirty is set; the other types link events, state and trackers.
 */
package tracks

class SelectionEvent(val holder: EventHolder)

class EventHolder(val state: Any)

class SelectionState(val tracker: SelectionTracker) {
    var selectedId: String? = null
}

class SelectionTracker(val manager: GroupManager) {
    var dirty = false
    var publishedGroups: Map<Int, Any> = emptyMap()
        private set

    /** Publishes the registry's groups when they changed. */
    fun refresh() {
        if (dirty) {
            // A copy, so later registry changes stay unpublished until dirty is set again and
            // refresh runs.
            publishedGroups = HashMap(manager.registry.groups)
            dirty = false
        }
    }
}

class GroupManager(val registry: GroupRegistry)

class GroupRegistry {
    val groups = HashMap<Int, Any>()
}

interface TrackSource {
    fun createGroup(): Any?

    fun index(): Int
}
