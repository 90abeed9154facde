/*
 * One callback, onResponse, given the int code of a write.
 */
package com.evmero.protocol.listener.base;

public interface IBleWriteResponse extends IListener {
    void onResponse(int code);
}
