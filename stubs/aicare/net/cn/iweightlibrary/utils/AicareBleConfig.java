/*
 * Stand-in for the scale library's AicareBleConfig: reads scales from scan records, decodes their
 * advertised readings, formats weights and computes body fat.
 *
 * Scan record layout (this stand-in's own; BLE advertising structures of a length byte, a type
 * byte and length - 1 data bytes, ended by a length of 0 or the record's end):
 *   type 0x09, complete local name: the scale's name, UTF-8 (the device's name when absent).
 *   type 0xFF, manufacturer data: 0xAC 0xA1 (the scale marker), device type, bright (1 while the
 *              display is lit), then the specific data of that device type (none: null):
 *     type 15:     agreement type, unit type (1-3: weight in 0.1 kg, 4-6: in 0.01 kg),
 *                  weight (2 bytes), impedance (2 bytes), temperature (2 bytes signed, 0.1 deg C)
 *     other types: weight (2 bytes), decimals d (the weight is in 10^-d kg), command type
 *   Multi-byte numbers are big-endian and unsigned unless said. A record without a manufacturer
 *   structure that starts with the marker is no scale's.
 */
package aicare.net.cn.iweightlibrary.utils;

import aicare.net.cn.iweightlibrary.entity.BM09Data;
import aicare.net.cn.iweightlibrary.entity.BM15Data;
import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.BroadData;
import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.entity.WeightData;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AicareBleConfig {
    private static final double LB_PER_KG = 2.20462262;
    private static final double KG_PER_ST = 6.35029318;

    /** The scale that the record describes, or null when the record is no scale's. */
    public static BroadData getBroadData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = null;
        byte[] scale = null;
        for (int i = 0; scanRecord != null && i < scanRecord.length; ) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            byte[] data = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            if (scanRecord[i + 1] == 0x09) {
                name = new String(data, StandardCharsets.UTF_8);
            } else if (scanRecord[i + 1] == (byte) 0xFF && data.length >= 4
                    && data[0] == (byte) 0xAC && data[1] == (byte) 0xA1) {
                scale = data;
            }
            i += 1 + length;
        }
        if (scale == null) {
            return null;
        }
        return new BroadData(name != null ? name : device.getName(), device.getAddress(), rssi,
                scale[2] & 0xFF, scale[3] == 1,
                scale.length > 4 ? Arrays.copyOfRange(scale, 4, scale.length) : null);
    }

    public static BM09Data getBm09Data(String address, byte[] specificData) {
        return new BM09Data(address, sourceWeight(specificData));
    }

    public static BM15Data getBm15Data(String address, byte[] specificData) {
        int unitType = specificData[1] & 0xFF;
        double weight = uint16(specificData, 2) / (unitType >= 4 ? 100.0 : 10.0);
        short temp = (short) uint16(specificData, 6);
        return new BM15Data(specificData[0] & 0xFF, unitType, weight, uint16(specificData, 4),
                temp / 10.0);
    }

    public static WeightData getWeightData(byte[] specificData) {
        int decimals = specificData[2];
        WeightData weightData = new WeightData();
        weightData.setWeight(sourceWeight(specificData));
        weightData.setCmdType(specificData[3] & 0xFF);
        weightData.setDecimalInfo(new DecimalInfo(decimals, decimals, decimals, decimals, 1, 1));
        return weightData;
    }

    /**
     * The weight (kg) in the unit asked (0 kg, 1 lb, 2 st), with that unit's decimals; one
     * decimal without decimal info.
     */
    public static String getWeight(double weight, byte unit, DecimalInfo decimalInfo) {
        double value = weight;
        int decimals = decimalInfo == null ? 1 : decimalInfo.getKgDecimal();
        if (unit == 1) {
            value = weight * LB_PER_KG;
            decimals = decimalInfo == null ? 1 : decimalInfo.getLbDecimal();
        } else if (unit == 2) {
            value = weight / KG_PER_ST;
            decimals = decimalInfo == null ? 1 : decimalInfo.getStDecimal();
        }
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * BMI from the weight and the height (cm); body-fat rate from BMI, age and sex (1 male) by
     * Deurenberg's formula, 1.2 BMI + 0.23 age - 10.8 male - 5.4. From them, with the impedance R:
     * muscle rate from Janssen's skeletal muscle mass, 0.401 H^2/R + 3.825 male - 0.071 age + 5.102
     * (H in cm); water 73.8 %, protein 19.4 % and bone mineral 6.8 % of the fat-free mass (Brozek's
     * reference body); BMR 370 + 21.6 fat-free mass (Katch-McArdle); visceral fat as 15 % (men) or
     * 8 % (women) of the fat mass, its index that mass in kg, the rest subcutaneous; body age the
     * age at which Mifflin-St Jeor, 10 weight + 6.25 H - 5 age + 5 male - 161 female, gives that
     * BMR. Rates to one decimal, in percent.
     */
    public static BodyFatData getBM15BodyFatData(WeightData weightData, int sex, int age,
                                                 int height) {
        double weight = weightData.getWeight();
        double meters = height / 100.0;
        double bmi = round1(weight / (meters * meters));
        int male = sex == 1 ? 1 : 0;
        double bfr = round1(1.2 * bmi + 0.23 * age - 10.8 * male - 5.4);
        double fatFree = weight * (1 - bfr / 100);
        double muscle = 0.401 * height * height / weightData.getAdc() + 3.825 * male - 0.071 * age
                + 5.102;
        double visceral = weight * bfr / 100 * (male == 1 ? 0.15 : 0.08);
        int bmr = (int) Math.round(370 + 21.6 * fatFree);
        int bodyAge = (int) Math.round((10 * weight + 6.25 * height + (male == 1 ? 5 : -161) - bmr) / 5);
        Date now = new Date();
        return new BodyFatData(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(now), weight, bmi, bfr, sex,
                age, height, weightData.getAdc(), weightData.getDecimalInfo(),
                round1(bfr - visceral / weight * 100), (int) Math.round(visceral),
                round1(muscle / weight * 100), bmr, round1(0.068 * fatFree),
                round1(73.8 * fatFree / weight), bodyAge, round1(19.4 * fatFree / weight));
    }

    private static double sourceWeight(byte[] specificData) {
        return uint16(specificData, 0) / Math.pow(10, specificData[2]);
    }

    private static int uint16(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
