package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

import java.util.Arrays;

public class SetRelayCommand extends CommandPacket {
    private DeviceConfig device;

    public SetRelayCommand(ResponseListener<Boolean> listener) {
        super(listener,
                (byte) Command.SetRelayPart1.getCode(),
                (byte) Command.SetRelayPart2.getCode(),
                (byte) Command.SetRelayPart3.getCode()
        );
    }

    public Boolean parseBoolean(byte[] data){
        return data[0] != 0;
    }

    public void setDevice(DeviceConfig device){
        this.device = device;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * Splits the 45-byte record over three frames. Frame 0 is bytes 0-18 (19 bytes). Frame 1 is
     * the relay id byte plus bytes 19-36 (19 bytes). Frame 2 is the relay id byte plus bytes 37-44
     * (9 bytes). setDevice must be called first. Any other i returns null.
     */
    @Override
    public byte[] getPayload(int i) {
        if(i == 0){
            return Arrays.copyOfRange(device.toBytes(),0,19);
        } else if (i == 1) {
            return ByteConverter.concat(new byte[]{(byte) device.getRelayId()},Arrays.copyOfRange(device.toBytes(),19,37));
        } else if (i == 2){
            return ByteConverter.concat(new byte[]{(byte) device.getRelayId()},Arrays.copyOfRange(device.toBytes(),37,45));
        }
        return null;
    }

    @Override
    public Object decode(byte[] payload) {
        return parseBoolean(payload);
    }
}
