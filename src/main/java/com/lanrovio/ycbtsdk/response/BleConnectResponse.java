package com.lanrovio.ycbtsdk.response;

/**
 * Answer to a connect request, and to a registered listener when the link state changes.
 */
public interface BleConnectResponse {
    void onConnectResponse(int code);
}
