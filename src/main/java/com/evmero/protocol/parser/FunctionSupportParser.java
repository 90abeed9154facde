/*
 * Decodes a two-packet report of which functions the device supports into one
 * FunctionDeviceSupportData, notifies an IDeviceFuctionDataListener and saves the object to
 * DeviceDataCache. Byte 19 numbers the packet. Packet 1 starts a new object, and packet 2 adds its
 * fields to that same object. parseSupportBits reads the first layout for any packet not marked 2
 * and the second layout for packet 2. The listener and the cache receive the object after each
 * packet, so after packet 1 it holds only the first packet's fields.
 */
package com.evmero.protocol.parser;

import com.evmero.protocol.BaseProtocolParser;
import com.evmero.protocol.cache.DeviceDataCache;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.util.VPLogger;
import com.evmero.protocol.util.VpBleByteUtil;

import java.util.Locale;

public class FunctionSupportParser extends BaseProtocolParser {
    IDeviceFuctionDataListener functionListener;
    FunctionDeviceSupportData supportData;

    private void parseSupportBits(byte[] value) {
        if (value.length < 20) {
            return;
        }

        int[] item = VpBleByteUtil.byte2HexToIntArr(value);


        // Second-packet layout: most flags are SUPPORT when nonzero, countdown only when exactly
        // 1, and some bytes hold numbers rather than flags.
        if (value[19] == 2) {
            byte countDownSupport = value[1];
            byte watchDaySupport = value[2];
            int contactLen = item[3];
            byte hidFlag = value[4];
            byte sportModelFlag = value[5];
            byte screenStyleFlag = value[6];
            byte beathFlag = value[7];
            byte hrvFlag = value[8];
            byte weatherFlag = value[9];
            int originProtcolVersion = item[10];
            byte screenLightFlag = value[12];
            byte precisionSleepFlag = value[13];

            byte diseaseFlag = value[15];
            byte unusual_sport = value[16];
            byte lowPower = value[17];
            VPLogger.i("originProtcolVersion:" + originProtcolVersion);

            supportData.setOriginProtcolVersion(originProtcolVersion);
            supportData.setContactMsgLength(contactLen);

            // Countdown counts as supported only when the byte is exactly 1, not for any nonzero
            // value.
            supportData.setCountDown(countDownSupport == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

            // Byte 2 is both the flag and the value: a nonzero byte is stored as the day count.
            if (watchDaySupport != 0) {
                int watchDay = item[2];
                supportData.setWathcDay(watchDay);
            }

            supportData.setHidFuction(hidFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            int screenstyle = item[6];
            supportData.setScreenstyle(screenstyle);
            // Byte 6 is a style count, and styles count as a function only from 2 up, so a value
            // of 1 gives UNSUPPORT.
            supportData.setScreenStyleFunction(screenstyle < 2 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            supportData.setBeathFunction(beathFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            supportData.setWeatherStyle(item[9]);
            // Only weather values 0 to 3 set the status; any other value leaves it unchanged.
            // Likewise, the HRV status below is set only for 0 or 1.
            if (weatherFlag == 0) {
                supportData.setWeatherFunction(EFunctionStatus.UNSUPPORT);
            } else if (weatherFlag == 1 || weatherFlag == 3 || weatherFlag == 2) {
                supportData.setWeatherFunction(EFunctionStatus.SUPPORT);
            }

            if (hrvFlag == 0) {
                supportData.setHrvFunction(EFunctionStatus.UNSUPPORT);
            } else if (hrvFlag == 1) {
                supportData.setHrvFunction(EFunctionStatus.SUPPORT);
            }

            if (sportModelFlag == 0) {
                supportData.setSportModel(EFunctionStatus.UNSUPPORT);
            } else {
                supportData.setSportModel(EFunctionStatus.SUPPORT);
                // When sport mode is supported, byte 5 also gives its day count.
                int sportmodelday = item[5];
                supportData.setSportmodelday(sportmodelday);
            }

            supportData.setScreenLightTime(screenLightFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            // The ECG status comes from the disease byte, value[15].
            supportData.setEcg(diseaseFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            supportData.setPrecisionSleep(precisionSleepFlag == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            supportData.setMultSportModel(unusual_sport == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
            supportData.setLowPower(lowPower == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);
        } else {

            // First-packet layout: most flags count only when exactly 1, with the exceptions
            // handled below.
            byte bpFlag = value[1];//血压开关
            byte drinkFlag = value[2];//喝水开关
            byte longseatFlag = value[3];//久坐开关
            //4预留
            byte wechatSportFlag = value[5];//微信运动
            byte cameraFlag = value[6];//照相开关
            byte fatigueFlag = value[7];//疲劳度
            byte spo2hRateFlag = value[8];//血氧带心率功能
            int allMessageLen = item[9];
            byte heartWaringFlag = value[10];//心率预警功能开关
            byte onTurnWristSmartFlag = value[11];
            byte womenHealthFlag = value[12];
            byte lightSetFlag = value[13];
            byte newCalcFlag = value[15];
            byte bpadjust = value[16];
            byte alarm2 = value[17];
            //功能扩展
            byte heartsensorflag = value[18];
            // This flag is inverted: 0 means heart detection is supported.
            if (heartsensorflag == 0) {
                supportData.setHeartDetect(EFunctionStatus.SUPPORT);
            } else {
                supportData.setHeartDetect(EFunctionStatus.UNSUPPORT);
            }
            // The message length is stored only when nonzero, so a zero byte leaves any earlier
            // value in place.
            if (value[9] != 0) {
                supportData.setAllMsgLength(allMessageLen);
            }
            supportData.setBp(bpFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            supportData.setDrink(drinkFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            supportData.setLongseat(longseatFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            supportData.setHeartWaring(heartWaringFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            supportData.setWeChatSport(wechatSportFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

            supportData.setCamera(cameraFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            supportData.setFatigue(fatigueFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

            // -2 and -3 are the signed readings of 0xFE and 0xFD. All six values enable SpO2. The
            // adjuster is set for 2, 0xFE and 0xFD, and breath break for 4; for 1 and 3 only the
            // main flag is set.
            if (spo2hRateFlag == 2 || spo2hRateFlag == 1 || spo2hRateFlag == 3 ||
                    spo2hRateFlag == -2 || spo2hRateFlag == -3 || spo2hRateFlag == 4) {

                supportData.setSpo2H(EFunctionStatus.SUPPORT);
                if (spo2hRateFlag == 2 || spo2hRateFlag == -2 || spo2hRateFlag == -3) {
                    supportData.setSpo2HAdjuster(EFunctionStatus.SUPPORT);
                } else if (spo2hRateFlag == 4) {
                    supportData.setSpo2HBreathBreak(EFunctionStatus.SUPPORT);
                }
            } else {
                // Here breath break is left as it was, while both other SpO2 statuses are cleared.
                supportData.setSpo2H(EFunctionStatus.UNSUPPORT);
                supportData.setSpo2HAdjuster(EFunctionStatus.UNSUPPORT);

            }
            supportData.setNightTurnSetting(onTurnWristSmartFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            String language = Locale.getDefault().getLanguage();
            // Values 1 and 3 always enable women's health. Value 2 enables it only when the
            // default locale language is "zh" or "en", so the result can differ between phones
            // with the same device.
            if (womenHealthFlag != 0 &&
                    (womenHealthFlag == 1 || womenHealthFlag == 3 ||
                            (womenHealthFlag == 2 &&
                                    (language.equals("zh") || language.equals("en"))))) {
                supportData.setWomen(EFunctionStatus.SUPPORT);
            } else {
                supportData.setWomen(EFunctionStatus.UNSUPPORT);
            }
            supportData.setAngioAdjuster(bpadjust == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            // Alarm2 is supported for any nonzero byte, unlike its neighbours, which need exactly
            // 1.
            supportData.setAlarm2(alarm2 == 0 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);

            supportData.setScreenLight(lightSetFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);

            supportData.setNewCalcSport(newCalcFlag == 1 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);


        }

    }


    @Override
    public void bindListener(byte[] value, IListener functionListener) {
        // This must run before handler, which calls functionListener without a null check.
        // functionListener must implement IDeviceFuctionDataListener, or the cast throws.
        this.functionListener = (IDeviceFuctionDataListener) functionListener;
        handler(value);
    }

    @Override
    public void handler(byte[] value) {
        if (value == null || value.length < 20) {
            return;
        }
        // 第一包时重新创建数据对象
        if (value[19] == 1) {
            supportData = null;
        }
        if (supportData == null) {
            supportData = new FunctionDeviceSupportData();
        }


        parseSupportBits(value);
        functionListener.onFunctionSupportDataChange(supportData);
        // mContext comes from BaseProtocolParser; the cache is overwritten after every packet, not
        // just the last.
        DeviceDataCache.getInstance(mContext).save(supportData);
    }
}
