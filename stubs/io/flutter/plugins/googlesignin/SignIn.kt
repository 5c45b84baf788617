// Stand-in for the Flutter Google sign-in plugin's BackgroundTaskRunner, GoogleSignInPlugin and Messages.
package io.flutter.plugins.googlesignin

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class BackgroundTaskRunner {
    fun interface Callback<T> {
        fun run(future: Future<T>)
    }
}

class Messages {
    interface VoidResult {
        fun success()

        fun error(error: Throwable)
    }
}

class GoogleSignInPlugin {
    class Delegate {
        companion object {
            @JvmStatic
            fun completeVoidResult(result: Messages.VoidResult, future: Future<*>) {
                try {
                    future.get()
                    result.success()
                } catch (e: ExecutionException) {
                    result.error(e.cause ?: e)
                }
            }
        }
    }
}
