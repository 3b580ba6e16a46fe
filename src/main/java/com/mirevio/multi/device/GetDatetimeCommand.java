/*
 * Requests the device clock and turns the seven-byte reply into a DateTime.
 */
package com.mirevio.multi.device;

public class GetDatetimeCommand extends CommandPacket {

    public GetDatetimeCommand(ResponseListener resp)
    {
        super(resp, (byte)Command.GetDatetime.getCode());
    }

    public DateTime parseResponse(byte[] payload)
    {
        // Byte 0 is an offset from 2000, and byte 1 is passed on plus one; for example, bytes 24
        // and 0 give 2024 and 1 as the first two arguments.
        return new DateTime(payload[0] + 2000, payload[1] + 1, payload[2], payload[3], payload[4], payload[5], payload[6]);
    }

    @Override
    public byte[] toBytes() {
        // Null makes the dispatcher send a frame of just the code byte.
        return null;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
