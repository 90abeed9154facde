package com.evmero.protocol.util;

import com.evmero.protocol.model.datas.HRVOriginData;

import java.util.ArrayList;
import java.util.List;

public class HrvScoreUtil {

    /**
     * The RR intervals in ms of all records, in order, for a Lorenz plot; empty for no records.
     */
    public static double[] getLorenData(List<HRVOriginData> dataList) {
        List<Integer> rr = new ArrayList<>();
        if (dataList != null) {
            for (HRVOriginData data : dataList) {
                for (int value : data.getRrValue()) {
                    rr.add(value);
                }
            }
        }
        double[] result = new double[rr.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rr.get(i);
        }
        return result;
    }
}
