/*
 * One callback, notifyState, handed a single int state value.
 */
package com.evmero.protocol.listener.base;

public interface INotifyResponse extends IListener {
    void notifyState(int state);
}
