/*
 * Starts a relay read by sending a one-byte relay index, and returns the reply bytes unchanged as
 * a byte array, the same type GetRelayPart2Command takes as previousPart.
 */
package com.mirevio.multi.device;

public class GetRelayPart1Command extends CommandPacket<byte[]> {

    private int relayIndex;

    public GetRelayPart1Command(ResponseListener<byte[]> resp)
    {
        super(resp, (byte)Command.GetRelayPart1.getCode());
    }

    @Override
    public byte[] toBytes() {
        // Sends the low 8 bits of relayIndex. It stays 0 unless setRelayIndex was called.
        return new byte[] { (byte)this.relayIndex };
    }

    public byte[] parseResponse(byte[] payload) {
        // The same array is returned, so later changes to it show up here too.
        return payload;
    }

    /**
     * The index must be set before the dispatcher calls toBytes, because it is read only when the
     * frame is built.
     */
    public void setRelayIndex(int relayIndex)
    {
        this.relayIndex = relayIndex;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
