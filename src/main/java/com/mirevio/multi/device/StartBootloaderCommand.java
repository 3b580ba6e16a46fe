/*
 * Asks the device to enter its bootloader by sending the relay index as little-endian int bytes
 * followed by fixed ASCII key bytes, and counts only a first reply byte of 0x01 as success.
 */
package com.mirevio.multi.device;

import java.nio.charset.Charset;

import com.mirevio.multi.base.ByteConverter;

public class StartBootloaderCommand extends CommandPacket {

    private int relayIndex;

    public StartBootloaderCommand(int relayIndex, ResponseListener<Boolean> resp)
    {
        super(resp, (byte)Command.StartBootloader.getCode());
        this.relayIndex = relayIndex;
    }

    public Boolean parseResponse(byte[] payload) {
        return (payload[0] == 0x01);
    }

    @Override
    public byte[] toBytes() {
        // The index bytes come first and the key bytes follow right after, with nothing placed
        // between them.
        return ByteConverter.concat(ByteConverter.intToBytesLE(relayIndex), "BOOTLOADER_KEY".getBytes(Charset.forName("US-ASCII")));
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
