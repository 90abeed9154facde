/*
 * getInstance makes the one cache on its first call, under the class lock, so two threads cannot
 * each make one. save overwrites the stored report, and the getter returns the last report saved,
 * or null before any save.
 */
package com.evmero.protocol.cache;

import android.content.Context;

import com.evmero.protocol.model.datas.FunctionDeviceSupportData;

/**
 * Keeps the latest feature report of the connected band for the whole process.
 */
public class DeviceDataCache {
    private static DeviceDataCache instance;
    private FunctionDeviceSupportData functionDeviceSupportData;

    private DeviceDataCache() {
    }

    public static synchronized DeviceDataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDataCache();
        }
        return instance;
    }

    public synchronized void save(FunctionDeviceSupportData data) {
        functionDeviceSupportData = data;
    }

    public synchronized FunctionDeviceSupportData getFunctionDeviceSupportData() {
        return functionDeviceSupportData;
    }
}
