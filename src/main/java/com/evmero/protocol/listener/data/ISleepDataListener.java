/*
 * Four callbacks: one per SleepData record, a float progress, an int progress for a named day, and
 * a completion call with no data.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.listener.base.IListener;

public interface ISleepDataListener extends IListener {
    void onSleepDataChange(SleepData sleepdata);

    void onSleepProgress(float progress);

    void onSleepProgressDetail(String day, int progress);

    void onReadSleepComplete();
}
