/*
 * One callback, onBluetoothStateChanged, carrying a single boolean openOrClosed flag.
 */
package com.evmero.protocol.listener.base;

public interface IABluetoothStateListener extends IListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
