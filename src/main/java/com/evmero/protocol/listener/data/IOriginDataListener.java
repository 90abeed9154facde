/*
 * Five callbacks for reading origin records: one per five-minute OriginData and one per
 * OriginHalfHourData; progress given as a day, a date and package counts; progress given as a
 * float; and a completion call with no data.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.listener.base.IListener;

public interface IOriginDataListener extends IListener {
    void onOringinFiveMinuteDataChange(OriginData origindata);

    void onOringinHalfHourDataChange(OriginHalfHourData halfhourdata);

    void onReadOriginProgressDetail(int day, String date, int allPackagenumber, int currentPackagenumber);

    void onReadOriginProgress(float progresss);

    void onReadOriginComplete();
}
