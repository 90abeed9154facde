/*
 * Stand-in for the scale library's BodyFatData: one body-composition result, as
 * AicareBleConfig.getBM15BodyFatData computes it from the weight, the impedance and the user's sex,
 * age and height: BMI, body-fat rate, muscle, water, protein and subcutaneous-fat rates, bone mass,
 * BMR, visceral-fat index and body age.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class BodyFatData implements Serializable {
    private final String date;
    private final String time;
    private final double weight;
    private final double bmi;
    private final double bfr;
    private final int sex;
    private final int age;
    private final int height;
    private final int adc;
    private final DecimalInfo decimalInfo;
    private final double sfr;
    private final int uvi;
    private final double rom;
    private final int bmr;
    private final double bm;
    private final double vwc;
    private final int bodyAge;
    private final double pp;

    public BodyFatData(String date, String time, double weight, double bmi, double bfr, int sex,
                       int age, int height, int adc, DecimalInfo decimalInfo, double sfr, int uvi,
                       double rom, int bmr, double bm, double vwc, int bodyAge, double pp) {
        this.date = date;
        this.time = time;
        this.weight = weight;
        this.bmi = bmi;
        this.bfr = bfr;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.adc = adc;
        this.decimalInfo = decimalInfo;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.bodyAge = bodyAge;
        this.pp = pp;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    /** Body-fat rate, in percent. */
    public double getBfr() {
        return bfr;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getAdc() {
        return adc;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    /** Subcutaneous-fat rate, in percent. */
    public double getSfr() {
        return sfr;
    }

    public int getUvi() {
        return uvi;
    }

    /** Muscle rate, in percent. */
    public double getRom() {
        return rom;
    }

    /** In kcal a day. */
    public int getBmr() {
        return bmr;
    }

    /** Bone mass, in kg. */
    public double getBm() {
        return bm;
    }

    /** Water rate, in percent. */
    public double getVwc() {
        return vwc;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    /** Protein rate, in percent. */
    public double getPp() {
        return pp;
    }

    /** User number; this stand-in keeps no users. */
    public int getNumber() {
        return 0;
    }

    @Override
    public String toString() {
        return "BodyFatData{date='" + date + "', time='" + time + "', weight=" + weight + ", bmi="
                + bmi + ", bfr=" + bfr + ", adc=" + adc + '}';
    }
}
