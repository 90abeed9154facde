/*
 * Holds one heart-rate history record, built either from a start time and a value or from a map.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import java.util.HashMap;

public class HistoryHeartData
{
    public String startTime;
    public int heartValue;

    public HistoryHeartData(String startTime, int heartValue)
    {
        this.startTime = startTime;
        this.heartValue = heartValue;
    }

    /**
     * Needs heartStartTime and an Integer heartValue, otherwise it throws.
     */
    public HistoryHeartData(HashMap obj)
    {
        startTime = obj.get("heartStartTime").toString();
        heartValue = (int) obj.get("heartValue");
    }
}
