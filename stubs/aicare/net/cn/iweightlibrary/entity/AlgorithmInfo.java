/*
 * Stand-in for the scale library's AlgorithmInfo: the body-fat algorithm a scale uses and the
 * impedance (ADC) it measured.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class AlgorithmInfo implements Serializable {
    private int algorithmId;
    private int adc;

    public int getAlgorithmId() {
        return algorithmId;
    }

    public int getAdc() {
        return adc;
    }
}
