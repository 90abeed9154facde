/*
 * Plain holder for a device's version string, id and two battery ints.
 */
package com.tordero.LB2UnityAndroidPluginModule;

public class DeviceDetailInfo
{
    public String deviceVersion;
    public int deviceId;
    public int deviceBatteryState;
    public int deviceBatteryValue;
}
