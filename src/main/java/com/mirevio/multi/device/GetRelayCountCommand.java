/*
 * Asks the device how many relays it has and returns the first reply byte as the count.
 */
package com.mirevio.multi.device;

public class GetRelayCountCommand extends CommandPacket {

    public GetRelayCountCommand(ResponseListener<Integer> resp)
    {
        super(resp, (byte) Command.GetRelayCount.getCode());
    }

    public Integer parseResponse(byte[] payload) {
        // The byte is signed, so a reply byte of 0x80 or above gives a negative count.
        return (int)payload[0];
    }

    @Override
    public byte[] toBytes() {
        return null;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
