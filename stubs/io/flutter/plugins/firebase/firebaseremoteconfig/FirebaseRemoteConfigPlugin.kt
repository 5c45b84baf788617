// Stand-in for the Flutter Firebase Remote Config plugin.
package io.flutter.plugins.firebase.firebaseremoteconfig

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FirebaseRemoteConfigPlugin(private val parametersByApp: Map<String, Map<String, Any>>) {
    companion object {
        /** Completes the source with the parameters of the app; an unknown app fails. */
        fun completeWithParameters(
            plugin: FirebaseRemoteConfigPlugin,
            app: FirebaseApp,
            source: TaskCompletionSource<Map<String, Any>>,
        ) {
            try {
                source.setResult(plugin.parametersByApp.getValue(app.name))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
    }
}
