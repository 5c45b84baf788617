// Stand-in for the Android data transport runtime's Uploader and WorkInitializer.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

class Uploader(private val pending: MutableList<String>) {
    companion object {
        @JvmStatic
        fun takePending(uploader: Uploader): List<String> = ArrayList(uploader.pending).also { uploader.pending.clear() }
    }
}

class WorkInitializer(private val backends: List<String>) {
    val scheduled = LinkedHashSet<String>()

    companion object {
        @JvmStatic
        fun scheduleBackends(initializer: WorkInitializer): Boolean = initializer.scheduled.addAll(initializer.backends)
    }
}
