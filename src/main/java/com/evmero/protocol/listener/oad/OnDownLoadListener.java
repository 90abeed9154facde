/*
 * Two callbacks, onProgress with a float and onFinish with no arguments; the interface does not
 * extend IListener.
 */
package com.evmero.protocol.listener.oad;

public interface OnDownLoadListener {
    void onProgress(float progress);

    void onFinish();
}
