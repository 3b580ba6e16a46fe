/*
 * Maps the 0/1 logic bit of DeviceConfig byte 1 to And or Or.
 */
package com.mirevio.multi.device;

public enum RelayLogic {
    And(0),
    Or(1);

    private final int code;

    RelayLogic(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static RelayLogic fromCode(int code) {
        return RelayLogic.values()[code];
    }
}
