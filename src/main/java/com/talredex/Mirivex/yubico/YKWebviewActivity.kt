/*
 * Screen that hosts YubicoFragment and answers its YubiKey requests. It turns the incoming link
 * into a full URL, stores it in the view model and uses that URL's host as the title. It starts
 * USB discovery once for each view model. When an action is pending, it either hands over the key
 * that discovery has already stored or shows the insert dialog. Discovery then answers that dialog
 * through USBUtils, which writes to the same usbYubiKey value that this screen reads.
 */
package com.talredex.Mirivex.yubico

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.talredex.Mirivex.Common.Activity.CommonBaseFrameActivity
import com.talredex.Mirivex.R
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice
import com.yubico.yubikit.core.util.Result
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class YKWebviewActivity : CommonBaseFrameActivity() {
    private var webUrl: String? = null
    lateinit var strTitle: String

    internal val viewModel: YubicoViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentPane(R.layout.activity_yubico_web_view)
        // The "Link" extra wins; "Url" is read only when "Link" is absent.
        webUrl = intent.extras?.getString("Link");
        if (webUrl == null) {
            webUrl = intent.extras?.getString("Url")
        }

        if (!(webUrl!!.startsWith("http", true))) {
            webUrl = "https://$webUrl"
        }
        viewModel.url.setValue(URL(webUrl).toExternalForm())

        // After a rotation the fragment manager restores the fragment itself, so adding it again
        // would create a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, YubicoFragment.newInstance())
                .commitNow()
        }

        // Discovery starts once per screen: like the discovery, the view model's flag outlives a
        // rotation and ends with the screen.
        if (!viewModel.isDeviceConfigured) {
            USBUtils.getYubikeyConnection(this, viewModel)
            viewModel.isDeviceConfigured = true
        }

        // Show the host of the current URL as the title, or the raw URL if it can't be parsed
        viewModel.url.observe(this) { url: String? ->
            var title: CharSequence? = null
            try {
                title = URL(url).host
            } catch (e: MalformedURLException) {
                title = url
            }
            setTitle(title)
        }

        // LiveData also redelivers the current value to a new observer, so after a rotation a
        // request that was still pending triggers this block again; null means no request is
        // pending.
        viewModel.pendingYubiKeyAction.observe(this) { request: YubiKeyAction? ->
            request?.let {
                Timber.tag("YKBrowser").d("Insert YubiKey...")

                lifecycleScope.launch(Dispatchers.Main) {
                    val usbYubiKey: UsbYubiKeyDevice? = viewModel.usbYubiKey.value
                    // A null key means nothing is attached, or the device has closed and its
                    // listener reset the value.
                    if (usbYubiKey == null) {
                        if (viewModel.useNfc.value == true) {
                        }
                        // A new dialog is built for each request, and the action's message
                        // replaces the default title.
                        val ykAlert = USBUtils.getYubikeyAlert(this@YKWebviewActivity, viewModel)
                        ykAlert.setTitle(it.getMessage())
                        ykAlert.setMessage("Insert or tap your YubiKey now")
                        ykAlert.show()
                    } else {

                        // The key is already attached, so the request is answered at once, and any
                        // dialog left from an earlier request is closed.
                        viewModel.provideYubiKey(Result.success(usbYubiKey))
                        USBUtils.dismissYubikeyAlert()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (viewModel.pendingYubiKeyAction.getValue() != null && viewModel.useNfc.getValue() == true) {
        }
    }
}
