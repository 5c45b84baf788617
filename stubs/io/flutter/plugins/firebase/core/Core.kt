// Stand-in for the Flutter Firebase core plugin.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class GeneratedAndroidFirebaseCore {
    interface Result<T> {
        fun success(result: T?)

        fun error(error: Throwable)
    }
}

class FlutterFirebaseCorePlugin {
    companion object {
        @JvmStatic
        fun completeResult(result: GeneratedAndroidFirebaseCore.Result<Any?>, task: Task<Any?>) =
            if (task.isSuccessful) result.success(task.result) else result.error(task.exception!!)

        fun completeWithAppInfo(
            plugin: FlutterFirebaseCorePlugin,
            app: FirebaseApp,
            source: TaskCompletionSource<Map<String, Any>>,
        ) {
            source.setResult(mapOf("name" to app.name, "options" to app.options))
        }
    }
}
