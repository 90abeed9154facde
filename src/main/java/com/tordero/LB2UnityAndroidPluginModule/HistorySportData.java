/*
 * Builds one activity history record from a map.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import java.util.HashMap;

public class HistorySportData
{
    public String endTime;
    public String startTime;
    public int stepValue;
    public int calorieValue;
    public int disValue;

    /**
     * The keys are sportEndTime, sportStartTime, sportStep, sportCalorie and sportDistance; each
     * int key must hold an Integer and no key may be missing, otherwise the constructor throws.
     */
    public HistorySportData(HashMap obj)
    {
        endTime = obj.get("sportEndTime").toString();
        startTime = obj.get("sportStartTime").toString();
        stepValue = (int) obj.get("sportStep");
        calorieValue = (int) obj.get("sportCalorie");
        disValue = (int) obj.get("sportDistance");
    }
}
