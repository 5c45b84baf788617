// Stand-in for the Flutter Firebase Messaging plugin.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    var autoInitEnabled = false

    companion object {
        fun setAutoInitEnabled(
            plugin: FlutterFirebaseMessagingPlugin,
            arguments: Map<String, Any>,
            source: TaskCompletionSource<Map<String, Any>>,
        ) {
            try {
                // Kept here only; the real plugin sets it on FirebaseMessaging.
                plugin.autoInitEnabled = arguments["enabled"] as Boolean
                source.setResult(mapOf("isAutoInitEnabled" to plugin.autoInitEnabled))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
    }
}
