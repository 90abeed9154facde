/*
 * Plain holder for one sleep segment: type, length and start time.
 */
package com.tordero.LB2UnityAndroidPluginModule;

public class HistorySleepDetailData
{
    public int sleepType;
    public int sleepLen;
    public String sleepStartTime;
}
