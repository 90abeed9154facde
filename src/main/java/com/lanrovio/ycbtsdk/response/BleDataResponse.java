package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

/**
 * Answer to a command: a code (0 is success), a progress ratio and the result map, if any.
 */
public interface BleDataResponse {
    void onDataResponse(int code, float ratio, HashMap resultMap);
}
