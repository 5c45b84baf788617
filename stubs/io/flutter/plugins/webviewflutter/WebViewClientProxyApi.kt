// Stand-in for the Flutter webview plugin's WebViewClientProxyApi.
package io.flutter.plugins.webviewflutter

import android.webkit.WebResourceRequest
import android.webkit.WebView

class WebViewClientProxyApi {
    class WebViewClientCompatImpl(val onRequest: (WebView, WebResourceRequest) -> Unit) {
        companion object {
            fun handleRequest(client: WebViewClientCompatImpl, view: WebView, request: WebResourceRequest) =
                client.onRequest(view, request)
        }
    }

    class WebViewClientImpl(val onRequest: (WebView, WebResourceRequest) -> Unit) {
        companion object {
            fun handleRequest(client: WebViewClientImpl, view: WebView, request: WebResourceRequest) =
                client.onRequest(view, request)
        }
    }
}
