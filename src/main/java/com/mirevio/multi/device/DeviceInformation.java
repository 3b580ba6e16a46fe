/*
 * Decodes a device-information reply into a hardware version, a firmware version and a name.
 */
package com.mirevio.multi.device;

public class DeviceInformation {

    private String name;
    private int hardwareVersion;
    private int firmwareVersion;

    public DeviceInformation(byte[] payload)
    {
        StringBuilder sb = new StringBuilder();

        // Bytes 0 and 1 are signed, so values of 0x80 or above become negative ints, and the
        // payload must hold at least two bytes.
        hardwareVersion = payload[0];
        firmwareVersion = payload[1];

        // The name takes at most 12 bytes (offsets 2 to 13) and stops early at a zero byte or at
        // the end of the payload.
        for (int i = 2; i < 14 && i < payload.length; i++)
        {
            if (payload[i] != 0)
                sb.append((char)payload[i]);
            else
                break;
        }

        name = sb.toString();
    }

    public String getName()
    {
        return name;
    }

    public int getHardwareVersion()
    {
        return hardwareVersion;
    }
}
