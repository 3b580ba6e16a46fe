/*
 * Asks the device to leave its bootloader; the request has no payload.
 */
package com.mirevio.multi.device;

public class StopBootloaderCommand extends CommandPacket {

    public StopBootloaderCommand(ResponseListener<Boolean> resp)
    {
        super(resp, (byte)Command.StopBootloader.getCode());
    }

    public Boolean parseResponse(byte[] payload) {
        // Only exactly 0x01 means true, so any other nonzero value gives false.
        return (payload[0] == 0x01);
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
