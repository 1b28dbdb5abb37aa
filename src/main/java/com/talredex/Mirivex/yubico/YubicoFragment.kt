package com.talredex.Mirivex.yubico

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.yubico.yubikit.core.util.Callback

/**
 * The web view of YKWebviewActivity. It shows the page in the activity's YubicoViewModel.url and
 * keeps that URL in step with the page shown. A page asks for the YubiKey through the script
 * object "YubiKey": YubiKey.request(message, callback) raises a pending YubiKeyAction, and once a
 * key is given (or refused) the page's function named by callback is called with true or false.
 */
class YubicoFragment : Fragment() {

    private lateinit var viewModel: YubicoViewModel
    private var webView: WebView? = null

    companion object {
        @JvmStatic
        fun newInstance(): YubicoFragment = YubicoFragment()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(requireActivity()).get(YubicoViewModel::class.java)
        val web = WebView(requireContext())
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                if (url != viewModel.url.value) {
                    viewModel.url.value = url
                }
            }
        }
        web.addJavascriptInterface(YubiKeyBridge(), "YubiKey")
        webView = web
        return web
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.url.observe(viewLifecycleOwner) { url: String? ->
            val web = webView
            if (url != null && web != null && url != web.url) {
                web.loadUrl(url)
            }
        }
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    private inner class YubiKeyBridge {
        @JavascriptInterface
        fun request(message: String, callback: String) {
            val web = webView ?: return
            web.post {
                viewModel.requestYubiKey(YubiKeyAction(message, Callback { result ->
                    webView?.post {
                        webView?.evaluateJavascript("$callback(${result.isSuccess})", null)
                    }
                }))
            }
        }
    }
}
