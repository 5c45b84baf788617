// Stand-in for Crashlytics' deferred native component and remote config proxies.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

class CrashlyticsNativeComponentDeferredProxy {
    var component: Any? = null

    companion object {
        @JvmStatic
        fun onNativeComponentAvailable(proxy: CrashlyticsNativeComponentDeferredProxy, provider: Provider<*>) {
            proxy.component = provider.get()
        }
    }
}

class CrashlyticsRemoteConfigListener

object RemoteConfigDeferredProxy {
    /** The provider gives the subscribers of the remote config. */
    @JvmStatic
    fun subscribe(listener: CrashlyticsRemoteConfigListener, provider: Provider<*>) {
        @Suppress("UNCHECKED_CAST")
        (provider.get() as MutableCollection<CrashlyticsRemoteConfigListener>).add(listener)
    }
}
