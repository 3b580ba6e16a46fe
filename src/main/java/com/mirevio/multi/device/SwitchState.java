/*
 * An on/off state with its numeric value, 0 for Off and 1 for On.
 */
package com.mirevio.multi.device;

public enum SwitchState {

    Off(0x00),
    On(0x01);

    private final int value;

    private SwitchState(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public boolean matches(SwitchState type)
    {
        return this.getValue() == type.getValue();
    }

    public static SwitchState fromValue(int value)
    {
        // Looks up by declaration order, so 0 gives Off, 1 gives On, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
