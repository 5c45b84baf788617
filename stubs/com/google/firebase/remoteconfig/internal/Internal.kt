// Stand-in for Firebase remote config's ConfigContainer, ConfigFetchHandler and ConfigGetParameterHandler.
package com.google.firebase.remoteconfig.internal

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class ConfigContainer(val configs: Map<String, String>)

object ConfigFetchHandler {
    class FetchResponse {
        var fetchedConfigs: ConfigContainer? = null
    }

    @JvmStatic
    fun withFetchedConfigs(response: FetchResponse, container: ConfigContainer): Task<FetchResponse> {
        response.fetchedConfigs = container
        return TaskCompletionSource<FetchResponse>().apply { setResult(response) }.task
    }
}

object ConfigGetParameterHandler {
    fun callListener(listener: BiConsumer<String, ConfigContainer>, key: String, container: ConfigContainer) =
        listener.accept(key, container)
}
