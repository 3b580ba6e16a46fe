/*
 * Sends a password as US-ASCII bytes and reports whether the device replied with a nonzero first
 * byte.
 */
package com.mirevio.multi.device;

import java.nio.charset.Charset;

public class SetPasswordCommand extends CommandPacket {

    private String password;

    public SetPasswordCommand(ResponseListener<Boolean> resp)
    {
        super(resp, (byte)Command.SetPassword.getCode());
    }

    public Boolean parseResponse(byte[] payload) {
        // An empty payload throws here, and the dispatcher's onReceive turns that into a
        // Deserialize status.
        return (payload[0] != 0x00);
    }

    @Override
    public byte[] toBytes() {
        // setPassword must be called before the frame is built, and characters outside ASCII are
        // encoded as the charset's replacement byte.
        return password.getBytes(Charset.forName("US-ASCII"));
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
