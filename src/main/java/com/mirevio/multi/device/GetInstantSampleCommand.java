/*
 * Requests an instant sample and unpacks the fixed-layout reply into an InstantSampleData.
 */
package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

public class GetInstantSampleCommand extends CommandPacket {

    public GetInstantSampleCommand(ResponseListener resp)
    {
        super(resp, (byte)Command.GetInstantSample.getCode());
    }

    public InstantSampleData parseResponse(byte[] payload)
    {
        // The layout is three signed 16-bit values at offsets 0, 2 and 4, raw bytes at 6, 7 and 8,
        // three scaled signed 16-bit values at 9, 11 and 13, a raw byte at 15, and flags from
        // bytes 16 to 18, so the payload needs at least 19 bytes.
        return new InstantSampleData(ByteConverter.readSignedShort(payload, 0),
                ByteConverter.readSignedShort(payload, 2),
                ByteConverter.readSignedShort(payload, 4),
                payload[6],
                payload[7],
                payload[8],
                ByteConverter.readScaledSigned16(payload, 9),
                ByteConverter.readScaledSigned16(payload, 11),
                ByteConverter.readScaledSigned16(payload, 13),
                payload[15],
                ByteConverter.byteToBool(payload[16]),
                ByteConverter.byteToBool(payload[17]),
                ByteConverter.byteToBool(payload[18]));
    }

    @Override
    public byte[] toBytes() {
        // Null sends the code byte with no payload.
        return null;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
