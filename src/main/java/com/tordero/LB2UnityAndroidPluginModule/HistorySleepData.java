/*
 * Builds a sleep history record from a map: four totals and counts, a start and end time, and a
 * nested list of detail entries. The list is copied into an array of HistorySleepDetailData, in
 * the same order.
 */
package com.tordero.LB2UnityAndroidPluginModule;

import java.util.ArrayList;
import java.util.HashMap;

public class HistorySleepData
{
    public String startTime;
    public String endTime;
    public int deepSleepCount;
    public int lightSleepCount;
    public int deepSleepTotal;
    public int lightSleepTotal;
    public HistorySleepDetailData[] sleepData;

    public HistorySleepData(HashMap obj)
    {
        startTime = obj.get("startTime").toString();
        endTime = obj.get("endTime").toString();
        deepSleepCount = (int) obj.get("deepSleepCount");
        lightSleepCount = (int) obj.get("lightSleepCount");
        deepSleepTotal = (int) obj.get("deepSleepTotal");
        lightSleepTotal = (int) obj.get("lightSleepTotal");
        // sleepData must be an ArrayList whose items are HashMaps; if the key is missing, the
        // size() call below throws NullPointerException.
        ArrayList detailObj = (ArrayList) obj.get("sleepData");
        // The array matches the list size, so an empty list gives an empty array, not null.
        sleepData = new HistorySleepDetailData[detailObj.size()];
        for (int i = 0;i < detailObj.size();i++)
        {
            // Each item must have an Integer sleepType and sleepLen and a non-null sleepStartTime,
            // or the whole constructor throws.
            HashMap item = (HashMap) detailObj.get(i);
            HistorySleepDetailData data = new HistorySleepDetailData();
            data.sleepType = (int) item.get("sleepType");
            data.sleepLen = (int) item.get("sleepLen");
            data.sleepStartTime = item.get("sleepStartTime").toString();
            sleepData[i] = data;
        }
    }
}
