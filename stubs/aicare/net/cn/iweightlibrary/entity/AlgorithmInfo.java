/*
 * Stand-in for the scale library's AlgorithmInfo: the body-fat algorithm a scale uses and the
 * impedance (ADC) it measured.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class AlgorithmInfo implements Serializable {
    private final int algorithmId;
    private final int adc;

    public AlgorithmInfo(int algorithmId, int adc) {
        this.algorithmId = algorithmId;
        this.adc = adc;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    public int getAdc() {
        return adc;
    }
}
