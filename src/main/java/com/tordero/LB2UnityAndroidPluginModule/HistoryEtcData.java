/*
 * Holds one history record of spo2Value and two temperature ints with a start time, built either
 * from separate values or from a map.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import java.util.HashMap;

public class HistoryEtcData
{
    public String startTime;
    public int spo2Value;
    public int tempIntValue;
    public int tempFloatValue;
    
    /**
     * Copies the four values as given, with no checks.
     */
    public HistoryEtcData (String startTime, int spo2Value, int tempIntValue, int tempFloatValue)
    {
        this.startTime = startTime;
        this.spo2Value = spo2Value;
        this.tempIntValue = tempIntValue;
        this.tempFloatValue = tempFloatValue;
    }
    
    /**
     * Reads the keys startTime, OOValue, tempIntValue and tempFloatValue, where OOValue fills
     * spo2Value; a missing key throws NullPointerException and a non-Integer value throws
     * ClassCastException.
     */
    public HistoryEtcData(HashMap obj)
    {
        this.startTime = obj.get("startTime").toString();
        this.spo2Value = (int)obj.get("OOValue");
        this.tempIntValue = (int)obj.get("tempIntValue");
        this.tempFloatValue = (int)obj.get("tempFloatValue");
    }
}
