/*
 * Finishes a relay read: it sends the same low-nibble index as part 2, appends the reply to the
 * bytes gathered so far and builds a DeviceConfig from the whole buffer.
 */
package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

public class GetRelayPart3Command extends CommandPacket {

    private byte[] previousPart;

    public GetRelayPart3Command(byte[] previousPart, ResponseListener<DeviceConfig> resp)
    {
        super(resp, (byte)Command.GetRelayPart3.getCode());
        this.previousPart = previousPart;
    }

    public DeviceConfig parseResponse(byte[] payload) {
        return new DeviceConfig(ByteConverter.concat(previousPart, payload));
    }

    @Override
    public byte[] toBytes() {
        // Only bits 0 to 3 of previousPart[1] are sent; for example, 0xF5 gives 0x05.
        return new byte[]{ (byte)(previousPart[1] & 0xf)};
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
