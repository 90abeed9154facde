package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

/**
 * Real-time data streamed by the band, such as ECG samples; dataType tells what the map holds.
 */
public interface BleRealDataResponse {
    void onRealDataResponse(int dataType, HashMap resultMap);
}
