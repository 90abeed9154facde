package com.evmero.protocol.model.datas;

public class SportData {
    private int step;

    public SportData(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
