/*
 * Stand-in for the scale library's BM15Data: a reading that a type-15 scale advertises.
 */
package aicare.net.cn.iweightlibrary.entity;

public class BM15Data {
    private final int agreementType;
    private final int unitType;
    private final double weight;
    private final int adc;
    private final double temp;

    public BM15Data(int agreementType, int unitType, double weight, int adc, double temp) {
        this.agreementType = agreementType;
        this.unitType = unitType;
        this.weight = weight;
        this.adc = adc;
        this.temp = temp;
    }

    /** 3 when the reading carries the impedance, another value while weighing. */
    public int getAgreementType() {
        return agreementType;
    }

    public int getUnitType() {
        return unitType;
    }

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    public int getAdc() {
        return adc;
    }

    /** In degrees Celsius. */
    public double getTemp() {
        return temp;
    }
}
