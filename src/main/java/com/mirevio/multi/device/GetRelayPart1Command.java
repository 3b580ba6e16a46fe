package com.mirevio.multi.device;

public class GetRelayPart1Command extends CommandPacket<byte[]> {

    private int partIndex;

    public GetRelayPart1Command(ResponseListener<byte[]> resp)
    {
        super(resp, (byte)Command.GetRelayPart1.getCode());
    }

    @Override
    public byte[] toBytes() {
        // Sends the low 8 bits of partIndex. It stays 0 unless setPartIndex was called.
        return new byte[] { (byte)this.partIndex };
    }

    public byte[] parseResponse(byte[] payload) {
        // The reply is returned unchanged.
        return payload;
    }

    public void setPartIndex(int partIndex)
    {
        this.partIndex = partIndex;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
