/*
 * Builds the SaveRelay command: toBytes sends one byte holding relayIndex, and decode reads the
 * reply as true when its first byte is non-zero.
 */
package com.mirevio.multi.device;

public class SaveRelayCommand extends CommandPacket {
    /**
     * Stays 0 until setRelayIndex is called.
     */
    private int relayIndex;

    public SaveRelayCommand(ResponseListener<Boolean> listener) {
        super(listener, (byte) Command.SaveRelay.getCode());
    }

    public Boolean parseBoolean(byte[] data){
        return data[0] != 0;
    }

    public void setRelayIndex(int relayIndex){
        this.relayIndex = relayIndex;

    }

    @Override
    public byte[] toBytes() {
        // Only the low 8 bits of relayIndex are sent. For example, 256 becomes 0.
        return new byte[]{(byte) relayIndex};
    }
    @Override
    public Object decode(byte[] payload) {
        return parseBoolean(payload);
    }
}
