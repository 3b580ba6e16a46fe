/*
 * Maps each device command to a one-byte code; the command packet classes cast that code to a byte
 * and pass it to their base constructor.
 */
package com.mirevio.multi.device;

public enum Command
{
    GetInstantSample(0x0e),
    GetDatetime(0x02),
    SetDatetime(0x03),
    GetRelayPart1(0x04),
    GetRelayPart2(0x05),
    SetRelayPart1(0x06),
    SetRelayPart2(0x07),
    SetPassword(0x08),
    GetRelayCount(0x09),
    SaveRelay(0x0A),
    SetSsid(0x0B),
    SetCo2Zero(0x0C),
    SetCo2Value(0x0D),
    GetDeviceInformation(0x01),
    GetTriggers(0x0F),
    SyncTimers(0x10),
    StartBootloader(0x11),
    StopBootloader(0x12),
    GetRelayPart3(0x13),
    SetRelayPart3(0x14),
    /**
     * The codes do not follow declaration order, so use getCode rather than ordinal() to get a
     * command's value.
     */
    GetInstantSample2(0x15);

    private final int code;

    private Command(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
