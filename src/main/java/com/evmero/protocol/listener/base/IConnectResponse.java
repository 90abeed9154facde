/*
 * One callback, connectState, given a code, a GATT profile and an isoadModel flag.
 */
package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface IConnectResponse extends IListener {
    void connectState(int code, BleGattProfile profile, boolean isoadModel);
}
