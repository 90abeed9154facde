// Stand-in for the Bluetooth link library's client: there is no band to write to, so each
// command is recorded and its response hears success (0) on a later main-Looper turn.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.List;

public class BluetoothClient {
    /**
     * Every command written, in order.
     */
    public final List<byte[]> commands = new ArrayList<>();

    public BluetoothClient(Context context) {
    }

    public void write(String mac, byte[] value, final BleWriteResponse response) {
        commands.add(value.clone());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(0);
            }
        });
    }
}
