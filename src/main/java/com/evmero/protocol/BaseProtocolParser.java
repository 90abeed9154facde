package com.evmero.protocol;

import android.content.Context;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.util.VPLogger;
import com.evmero.protocol.util.VpBleByteUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Base of the parsers that turn the band's 20-byte packets into data. handler reads a packet,
 * bindListener keeps the listener that hears the result before reading, and onWriteResponse runs
 * after a command written to the band has been answered.
 */
public class BaseProtocolParser {
    protected Context mContext;

    public void handler(byte[] value) {
        VPLogger.i(getClass().getSimpleName() + " <- " + VpBleByteUtil.byte2HexForShow(value));
    }

    public void bindListener(byte[] value, IListener listener) {
        handler(value);
    }

    public void onWriteResponse(BluetoothClient mClient, String mac, BleWriteResponse response) {
    }

    /**
     * Writes a command to the band through the Bluetooth link.
     */
    protected void send(byte[] command, BluetoothClient mClient, String mac, BleWriteResponse response) {
        VPLogger.i(getClass().getSimpleName() + " -> " + VpBleByteUtil.byte2HexForShow(command));
        mClient.write(mac, command, response);
    }
}
