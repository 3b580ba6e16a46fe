/*
 * Issues the SetCo2Zero command with no body, as toBytes returns null, and decodes the reply as
 * true when its first byte is non-zero.
 */
package com.mirevio.multi.device;

public class SetCo2ZeroCommand extends CommandPacket {

    public SetCo2ZeroCommand(ResponseListener listener) {
        super(listener, (byte) Command.SetCo2Zero.getCode());
    }
    public Boolean parseBoolean(byte[] data){
        return data[0] != 0;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
    @Override
    public Object decode(byte[] payload) {
        return parseBoolean(payload);
    }
}
