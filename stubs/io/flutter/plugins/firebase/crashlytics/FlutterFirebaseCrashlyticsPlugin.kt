// Stand-in for the Flutter Firebase Crashlytics plugin.
package io.flutter.plugins.firebase.crashlytics

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCrashlyticsPlugin {
    companion object {
        fun completeWithCollectionEnabled(
            plugin: FlutterFirebaseCrashlyticsPlugin,
            source: TaskCompletionSource<Map<String, Any>>,
            app: FirebaseApp,
        ) {
            source.setResult(mapOf("isCrashlyticsCollectionEnabled" to (app.options["collectionEnabled"] != "false")))
        }
    }
}
