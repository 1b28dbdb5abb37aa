/*
 * Watches for a YubiKey plugged in over USB while an activity is alive, and builds the "insert
 * YubiKey" dialog. Each attached device is posted to the view model and passed on as a success,
 * and that also closes the dialog. Cancelling the dialog passes a failure instead. Both paths meet
 * at the single stored dialog reference, so dismissYubikeyAlert only has something to close after
 * getYubikeyAlert has run.
 */
package com.talredex.Mirivex.yubico

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.yubico.yubikit.android.YubiKitManager
import com.yubico.yubikit.android.transport.usb.UsbConfiguration
import com.yubico.yubikit.core.Logger
import com.yubico.yubikit.core.util.Result
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


/**
 * Keeps only a weak reference to the last dialog built; each call builds its own manager and dialog.
 */
object USBUtils {

    /**
     * This field lives as long as the process, so a strong reference would keep a closed dialog
     * and its activity in memory; once they are collected, get() returns null and dismissal does
     * nothing.
     */
    private var ykAlertRef: WeakReference<AlertDialog>? = null


    fun getYubikeyConnection(activity : AppCompatActivity, viewModel: YubicoViewModel){
        val manager = YubiKitManager(activity)
        // Discovery stops only on a real destroy; during a rotation it keeps running, so the new
        // activity instance must not start a second one.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && !activity.isChangingConfigurations) manager.stopUsbDiscovery()
        })

        val configuration = UsbConfiguration()

        manager.startUsbDiscovery(configuration) { device ->
            Logger.d("USB device attached $device")
            // postValue can be called from any thread. The close listener sets the value back to
            // null, so a later request finds no key and shows the dialog again.
            viewModel.usbYubiKey.postValue(device)
            device.setOnClosed { viewModel.usbYubiKey.postValue(null) }

            activity.lifecycleScope.launch(Dispatchers.Main) {
                viewModel.provideYubiKey(
                    Result.success(
                        device
                    )
                )

                // Assume that if the user has inserted the usbYubiKey they are done with the
                // Alert to insert the usbYubiKey
                dismissYubikeyAlert()
            }
        }
    }

    fun getYubikeyAlert(activity : AppCompatActivity, viewModel: YubicoViewModel) : AlertDialog {
        val ykAlert = AlertDialog.Builder(activity)
            .setTitle("Insert YubiKey")
            .setMessage("Insert or tap your YubiKey")
            .setOnCancelListener {
                Log.d("YKBrowser", "CANCELLED")
                // Cancelling sends a CancellationException failure to provideYubiKey, so the
                // pending request gets an answer instead of no reply at all.
                activity.lifecycleScope.launch{

                    viewModel.provideYubiKey(
                    Result.failure(
                        CancellationException("Cancelled by user")
                    )
                ) }}
            .create()
        // Only the newest dialog is kept; an older one still on screen can no longer be dismissed
        // from here.
        ykAlertRef = WeakReference(ykAlert)
        return ykAlert
    }

    fun dismissYubikeyAlert() {
        ykAlertRef?.get()?.dismiss()
    }

}
