/*
 * Callback pair: onResult gets a decoded result, onFrame a TxStatus.
 */
package com.mirevio.multi.device;

public interface ResponseListener<T> {
    void onResult(T result);
    void onFrame(TxStatus status);
}
