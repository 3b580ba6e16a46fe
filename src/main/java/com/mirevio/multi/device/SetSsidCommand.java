/*
 * Sends a network SSID as US-ASCII bytes and reports whether the device replied with a nonzero
 * first byte.
 */
package com.mirevio.multi.device;

import java.nio.charset.Charset;

public class SetSsidCommand extends CommandPacket {

    private String ssid;

    public SetSsidCommand(ResponseListener<Boolean> resp)
    {
        super(resp, (byte)Command.SetSsid.getCode());
    }

    public Boolean parseResponse(byte[] payload) {
        return (payload[0] != 0x00);
    }

    @Override
    public byte[] toBytes() {
        // setSsid must be called before the dispatcher builds the frame, and non-ASCII characters
        // become replacement bytes.
        return ssid.getBytes(Charset.forName("US-ASCII"));
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }
}
