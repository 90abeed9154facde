/*
 * Builds one blood-pressure history record from a map of values.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import java.util.HashMap;

public class HistoryBPData
{
    public String startTime;
    public int lowValue;
    public int highValue;

    public HistoryBPData(HashMap obj)
    {
        startTime = obj.get("bloodStartTime").toString();
        // The key bloodSBP fills highValue and bloodDBP fills lowValue; a missing key throws
        // NullPointerException and a non-Integer value throws ClassCastException.
        highValue = (int) obj.get("bloodSBP");
        lowValue = (int) obj.get("bloodDBP");
    }
}
