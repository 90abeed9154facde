/*
 * Stand-in for the scale library's BodyFatData: one body-composition result. This stand-in models
 * the BMI and the body-fat rate; the other body-composition values read 0.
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

    public BodyFatData(String date, String time, double weight, double bmi, double bfr, int sex,
                       int age, int height, int adc, DecimalInfo decimalInfo) {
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

    // Not modelled by this stand-in.

    public double getSfr() {
        return 0;
    }

    public int getUvi() {
        return 0;
    }

    public double getRom() {
        return 0;
    }

    public int getBmr() {
        return 0;
    }

    public double getBm() {
        return 0;
    }

    public double getVwc() {
        return 0;
    }

    public int getBodyAge() {
        return 0;
    }

    public double getPp() {
        return 0;
    }

    public int getNumber() {
        return 0;
    }

    @Override
    public String toString() {
        return "BodyFatData{date='" + date + "', time='" + time + "', weight=" + weight + ", bmi="
                + bmi + ", bfr=" + bfr + ", adc=" + adc + '}';
    }
}
