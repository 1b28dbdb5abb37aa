/*
 * Holds an observable flag that starts as true and is read-only from outside, plus a publicly
 * settable holder for a USB YubiKey device.
 */
package com.talredex.Mirivex.Course.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice

open class DeviceViewModel : ViewModel() {

    private val _handleYubiKey = MutableLiveData(true)
    val handleYubiKey: LiveData<Boolean> = _handleYubiKey

    val usbYubiKey = MutableLiveData<UsbYubiKeyDevice>()
}
