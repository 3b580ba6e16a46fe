/*
 * Continues a relay read: it sends the low four bits of byte 1 of the earlier bytes and returns
 * those earlier bytes followed by the new reply.
 */
package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

public class GetRelayPart2Command extends CommandPacket<byte[]> {

    private byte[] previousPart;

    public GetRelayPart2Command(byte[] previousPart, ResponseListener<byte[]> resp)
    {
        super(resp, (byte)Command.GetRelayPart2.getCode());
        this.previousPart = previousPart;
    }

    @Override
    public byte[] toBytes() {
        // previousPart needs at least two bytes; for example, 0x23 at index 1 sends 0x03.
        return new byte[]{ (byte)(previousPart[1] & 0xf)};
    }

    public byte[] parseResponse(byte[] payload) {
        // The earlier bytes come first, so offsets in previousPart stay the same in the result.
        return ByteConverter.concat(previousPart, payload);
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
