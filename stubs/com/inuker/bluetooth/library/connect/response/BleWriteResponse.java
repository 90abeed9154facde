// Stand-in for the Bluetooth link library's write response: hears the result code of a write,
// 0 for success.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
