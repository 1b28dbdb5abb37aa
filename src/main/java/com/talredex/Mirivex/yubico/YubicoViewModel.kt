package com.talredex.Mirivex.yubico

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talredex.Mirivex.Course.Activity.DeviceViewModel
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice
import com.yubico.yubikit.core.util.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * State of the YubiKey web screen: the page's URL, the attached USB key (from DeviceViewModel) and
 * the action, if any, that waits for a key.
 */
class YubicoViewModel : DeviceViewModel() {

    val url = MutableLiveData<String>()

    /**
     * True once the screen has started looking for USB keys.
     */
    var isDeviceConfigured = false

    private val _pendingYubiKeyAction = MutableLiveData<YubiKeyAction?>()
    val pendingYubiKeyAction: LiveData<YubiKeyAction?> = _pendingYubiKeyAction

    /**
     * Stays false: keys are reached over USB only.
     */
    private val _useNfc = MutableLiveData(false)
    val useNfc: LiveData<Boolean> = _useNfc

    /**
     * Asks for a key: the screen shows the action's message until provideYubiKey answers it.
     * Call on the main thread.
     */
    fun requestYubiKey(action: YubiKeyAction) {
        _pendingYubiKeyAction.value = action
    }

    /**
     * Hands the key (or the failure) to the waiting action, if there is one, and clears it.
     * Call on the main thread; the action itself runs on an IO thread.
     */
    suspend fun provideYubiKey(result: Result<UsbYubiKeyDevice, Exception>) {
        val action = _pendingYubiKeyAction.value ?: return
        _pendingYubiKeyAction.value = null
        withContext(Dispatchers.IO) {
            action.invoke(result)
        }
    }
}
