/*
 * Requests the second instant-sample form and builds a SampleReading, which reads three
 * little-endian floats from the first twelve reply bytes.
 */
package com.mirevio.multi.device;

public class GetInstantSample2Command extends CommandPacket {

    public GetInstantSample2Command(ResponseListener<SampleReading> resp)
    {
        super(resp, (byte)Command.GetInstantSample2.getCode());
    }

    public SampleReading parseResponse(byte[] payload)
    {
        return new SampleReading(payload);
    }

    @Override
    public byte[] toBytes() {
        // No payload; the frame is the code byte alone.
        return null;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
