/*
 * Stand-in for the scale library's WeightData: one weight reading of a scale.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class WeightData implements Serializable {
    private double weight;
    private double temp;
    private int adc;
    private int cmdType;
    private int deviceType;
    private DecimalInfo decimalInfo;

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public int getAdc() {
        return adc;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    public void setDecimalInfo(DecimalInfo decimalInfo) {
        this.decimalInfo = decimalInfo;
    }

    @Override
    public String toString() {
        return "WeightData{weight=" + weight + ", temp=" + temp + ", adc=" + adc + ", cmdType="
                + cmdType + ", deviceType=" + deviceType + ", decimalInfo=" + decimalInfo + '}';
    }
}
