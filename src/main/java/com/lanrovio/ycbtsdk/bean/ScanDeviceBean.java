package com.lanrovio.ycbtsdk.bean;

/**
 * A band found by a scan.
 */
public class ScanDeviceBean {
    private final String deviceName;
    private final String deviceMac;
    private final int deviceRssi;

    public ScanDeviceBean(String deviceName, String deviceMac, int deviceRssi) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.deviceRssi = deviceRssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }
}
