/*
 * Turns the 8-byte ECG analysis result into two-digit disease codes. Each byte is split into four
 * two-bit fields from high to low. A nonzero field at byte index i and field position p gives code
 * (i+1)*10 + (p+1). decodeDiseases keeps only the codes listed in supportedCodes and returns them
 * in byte and field order.
 */
package com.evmero.protocol.parser;

import java.util.ArrayList;
import java.util.List;

class EcgDiseaseMapper {

    /**
     * 疾病码高位 已匹配
     */
    private int[] supportedCodes = new int[]{
            11, 12, 13, 14, 21, 22, 23, 33, 34, 42, 52, 63, 64
    };

    /**
     * 是否支持这个疾病码
     */
    private boolean isSupported(int code) {
        // code/10 drops the last digit, so 111 is tested as 11.
        boolean support = false;
        //取高位 过滤
        int tens = code / 10;
        for (int i = 0; i < supportedCodes.length; i++) {
            if (supportedCodes[i] == tens) {
                support = true;
            }
        }
        return support;
    }

    /**
     * 原始数据转算法疾病数据
     */
    private int[] buildCodes(int data, int index) {
        int[] codes = new int[4];
        // A zero field gives base + e, for example 100, whose tens value 10 is never listed. A
        // nonzero field gives base + (i+1)*10 + e; at byte 0, field 0 with value 1 this is 111.
        int base = (index + 1) * 100;
        for (int i = 0; i < codes.length; i++) {
            int e = getBitPair(data, i);
            int num = e == 0 ? 0 : (i + 1);
            codes[i] = base + num * 10 + e;
        }

        return codes;
    }

    /**
     * 取2位二进制数
     */
    private int getBitPair(int data, int pos) {
        int mask;
        switch (pos) {
            case 0:
                // (byte)0xc0 sign-extends to 0xFFFFFFC0, and for data in 0..255 it keeps only bits
                // 7 and 6, the same as 0xC0.
                mask = (byte) 0xc0;
                break;
            case 1:
                mask = 0x30;
                break;
            case 2:
                mask = 0xc;
                break;
            case 3:
                mask = 0x3;
                break;
            default:
                mask = 0;
                break;
        }
        // The shift puts the pair at bits 0 and 1; for 0x40 at pos 0, 0x40 >> 6 gives 1.
        return (data & mask) >> (3 - pos) * 2;
    }

    /**
     * 根据算法8个字节结果解读疾病数组
     */
    public int[] decodeDiseases(int[] result) {
        if (result == null || result.length == 0) {
            return new int[0];
        }
        List<Integer> targets = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            //当前字节
            int e = result[i];
            int[] codes = buildCodes(e, i);
            for (int j = 0; j < codes.length; j++) {
                //过滤非支持的疾病
                if (isSupported(codes[j])) {
                    // Dividing by 10 removes the field value, so values 1, 2 and 3 in the same
                    // field give the same code; byte 1 = 0x40 gives code 21.
                    targets.add(codes[j] / 10);
                }
            }
        }
        if (targets.isEmpty()) {
            return new int[0];
        }

        int[] res = new int[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            res[i] = targets.get(i);
        }
        return res;
    }


}
