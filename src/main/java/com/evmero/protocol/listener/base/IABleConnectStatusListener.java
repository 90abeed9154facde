/*
 * One callback, onConnectStatusChanged, given a device mac and an int status.
 */
package com.evmero.protocol.listener.base;

public interface IABleConnectStatusListener extends IListener {
    void onConnectStatusChanged(String mac, int status);
}
