package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EScreenStyle;

public class ScreenStyleData {
    private EScreenStyle status;
    private int screenStyle;

    public ScreenStyleData(EScreenStyle status, int screenStyle) {
        this.status = status;
        this.screenStyle = screenStyle;
    }

    public EScreenStyle getStatus() {
        return status;
    }

    public int getscreenStyle() {
        return screenStyle;
    }
}
