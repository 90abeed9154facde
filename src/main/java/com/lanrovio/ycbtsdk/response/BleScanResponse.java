package com.lanrovio.ycbtsdk.response;

import com.lanrovio.ycbtsdk.bean.ScanDeviceBean;

/**
 * Scan results: code 0 with a found device, 1 when the scan failed, 2 when it timed out.
 */
public interface BleScanResponse {
    void onScanResponse(int code, ScanDeviceBean scanDeviceBean);
}
