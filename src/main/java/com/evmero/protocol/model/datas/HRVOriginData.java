package com.evmero.protocol.model.datas;

/**
 * One HRV record: the RR intervals it holds, in ms, in the order measured.
 */
public class HRVOriginData {
    private int[] rrValue;

    public HRVOriginData(int[] rrValue) {
        this.rrValue = rrValue;
    }

    public int[] getRrValue() {
        return rrValue;
    }
}
