/*
 * Stand-in for the band-2 SDK's ECG analysis tools. init() prepares the analysis, which this
 * stand-in does not model: the simulated band (YCBTClient) streams HRV and RR values itself.
 */
package com.lanrovio.ycbtsdk;

public class AITools {
    private static final AITools instance = new AITools();

    public static AITools getInstance() {
        return instance;
    }

    public void init() {
    }
}
