package com.talredex.Mirivex.yubico;

import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice;
import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Result;

/**
 * A request that waits for a YubiKey: the message shown while the user is asked to insert or tap
 * it, and what to do with the key (or the failure) once YubicoViewModel.provideYubiKey is called.
 */
public class YubiKeyAction {

    private final String message;
    private final Callback<Result<UsbYubiKeyDevice, Exception>> action;

    public YubiKeyAction(String message, Callback<Result<UsbYubiKeyDevice, Exception>> action) {
        this.message = message;
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void invoke(Result<UsbYubiKeyDevice, Exception> result) {
        action.invoke(result);
    }
}
