/*
 * Turns a 20-byte drink record packet into a DrinkData with start and wake-up times, a level and
 * an allergy flag, and passes it to the bound IDrinkDataListener. bindListener stores the listener
 * and sends the first packet through handler. handler also reports when the read ends. After a
 * write is acknowledged, onWriteResponse sends READ_DRINK_DATA.
 */
package com.evmero.protocol.parser;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseProtocolParser;
import com.evmero.protocol.command.ProtocolCommand;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDrinkDataListener;
import com.evmero.protocol.model.datas.DrinkData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.util.DateTimeUtils;
import com.evmero.protocol.util.VpBleByteUtil;

public class DrinkDataParser extends BaseProtocolParser {
    IDrinkDataListener drinkListener;


    /**
     * The start time is in bytes 4 to 7 and the wake-up time in bytes 10 to 13, each as month,
     * day, hour and minute; the packet has no year, so both use the current system year.
     */
    private DrinkData parseDrinkData(byte[] data) {
        DrinkData drinkData = new DrinkData();
        TimeData start = new TimeData();
        TimeData wake = new TimeData();
        int[] item = VpBleByteUtil.byte2HexToIntArr(data);
        start.setYear(TimeData.getSysYear());

        int startMonth = item[4];
        start.setMonth(startMonth);
        int startDay = item[5];
        start.setDay(startDay);
        int startHour = item[6];
        start.setHour(startHour);
        int startMinute = item[7];
        start.setMinute(startMinute);


        wake.setYear(TimeData.getSysYear());
        int wakeMonth = item[10];
        wake.setMonth(wakeMonth);
        int wakeDay = item[11];
        wake.setDay(wakeDay);
        int wakeHour = item[12];
        wake.setHour(wakeHour);
        int wakeMinute = item[13];
        wake.setMinute(wakeMinute);
        // If either time fails validation, the DrinkData returns with no setters called, and
        // handler relies on the unset start time to skip notifying.
        if (!DateTimeUtils.isValid(start.getDateAndClockForDb())) {//时间不合法
            return drinkData;
        }
        if (!DateTimeUtils.isValid(wake.getDateAndClockForDb())) {
            return drinkData;
        }
        boolean allergy = item[15] != 0;
        drinkData.setDrinkStartTime(start);
        drinkData.setDrinkWakeupTime(wake);
        drinkData.setDrinkLevel(item[14]);
        drinkData.setDrinkAllergy(allergy);

        return drinkData;
    }

    @Override
    public void bindListener(byte[] value, IListener drinkListener) {
        // The listener must be an IDrinkDataListener or the cast throws, and it must be set before
        // handler runs because handler calls it without a null check.
        this.drinkListener = (IDrinkDataListener) drinkListener;
        handler(value);
    }


    @Override
    public void handler(byte[] value) {

        super.handler(value);
        if (value.length < 20) {
            return;
        }
        byte workValue = value[1];
        byte id1def = value[2];
        byte id2def = value[3];

        DrinkData drinkData = parseDrinkData(value);
        if (drinkData.getDrinkStartTime() != null) {
            drinkListener.onDrinkDataChange(workValue, drinkData);
        }


        // && binds tighter than ||, so the read ends when bytes 2 and 3 are both 0xFF or both
        // 0x00, or else when byte 1 is zero; bytes 1..3 of 05 FF FF end it, 05 01 02 do not.
        if (id1def == id2def && id2def == (byte) 0xFF || id1def == id2def && id2def == 0x00) {
            drinkListener.onReadDrinkComplete();
        } else if (workValue == 0) {
            drinkListener.onReadDrinkComplete();
        }
    }

    @Override
    public void onWriteResponse(BluetoothClient mClient, String mac, BleWriteResponse response) {
        super.onWriteResponse(mClient, mac, response);
        super.send(ProtocolCommand.READ_DRINK_DATA, mClient, mac, response);
    }
}
