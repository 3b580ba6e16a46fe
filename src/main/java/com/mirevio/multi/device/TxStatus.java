package com.mirevio.multi.device;

/**
 * Outcome codes from sending and receiving; sendWithRetry returns None when a frame was written.
 */
public enum TxStatus {
    None,
    Disconnected,
    Preparing,
    TxInitialize,
    Tx,
    RxWrongCode,
    Timeout,
    Deserialize,
    CommandFail;
}
