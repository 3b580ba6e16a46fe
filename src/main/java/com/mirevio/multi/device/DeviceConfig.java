package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

/**
 * Mirror of a fixed 45-byte record: bytes 0-3 are bit fields, 4-37 are numeric fields, and 38-44
 * are the label. The constructor and toBytes must keep the same offsets and bit positions.
 */
public class DeviceConfig {
    private boolean active;
    private boolean locked;
    private boolean ready;
    private boolean calibrated;
    private boolean alarmOn;
    private boolean inverted;
    private boolean pulsed;
    private boolean reversed;
    private int mode;
    private SwitchState sensorType;
    private RelayLogic logicMode;
    private SwitchState outputType;

    private SwitchState alarmType;

    private boolean relayOne;
    private boolean relayTwo;
    private boolean relayThree;
    private boolean relayFour;

    private SwitchState holdType;

    private boolean timed;
    private boolean latched;
    private boolean pulseOn;   // PulseEnable bit
    private boolean enabledFlag;

    private int timeout;
    private int delayTwo;
    private int setpointLow;
    private int setpointHigh;
    private double lowLimit;
    private double highLimit;
    private int hysteresis;
    private int offset;
    private int gain;
    private int period;
    private double ratio;

    private int sampleRate;
    private int baudRate;
    private int address;
    private int counter;
    private int channel;
    private int index;
    private String label;

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Reads bytes 0 to 44, so data needs at least 45 bytes or an ArrayIndexOutOfBoundsException is
     * thrown. Extra bytes are ignored.
     */
    public DeviceConfig(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();

        // Primo byte (index 0)
        this.active = (data[0] & 0x01) != 0;
        // Byte 0 layout: bit0 active, bit1 locked, bit2 ready, bit3 alarmOn, bit4 sensorType, bit5
        // inverted, bit6 outputType, bit7 calibrated.
        this.locked = ((data[0] >> 1) & 0x01) != 0;
        this.ready = ((data[0] >> 2) & 0x01) != 0;
        this.calibrated = ((data[0] >> 7) & 0x01) != 0;
        this.alarmOn = ((data[0] >> 3) & 0x01) != 0;
        this.inverted = ((data[0] >> 5) & 0x01) != 0;
        // pulsed and reversed come from byte 1, not byte 0. Byte 1 layout: bits0-3 mode, bit4
        // pulsed, bit5 alarmType, bit6 reversed, bit7 logicMode.
        this.pulsed = ((data[1] >> 4) & 0x01) != 0;
        this.reversed = ((data[1] >> 6) & 0x01) != 0;

        // modalità: nibble basso del secondo byte
        this.mode = data[1] & 0x0F;

        this.sensorType = SwitchState.fromValue((data[0] >> 4) & 0x01);
        this.outputType = SwitchState.fromValue((data[0] >> 6) & 0x01);
        // Secondo byte (index 1)
        this.alarmType = SwitchState.fromValue((data[1] >> 5) & 0x01);
        // The mask limits the code to 0 or 1, which are the only indexes fromCode accepts.
        this.logicMode = RelayLogic.fromCode((data[1] >> 7) & 0x01);

        // Terzo byte (index 2)
        this.relayOne = (data[2] & 0x01) != 0;
        this.relayTwo = ((data[2] >> 1) & 0x01) != 0;
        this.relayThree = ((data[2] >> 2) & 0x01) != 0;
        this.relayFour = ((data[2] >> 3) & 0x01) != 0;
        // Byte 2 uses only bits 0-4. Byte 3 uses only bits 0-3. The remaining high bits are
        // dropped and written back as zero.
        this.holdType = SwitchState.fromValue((data[2] >> 4) & 0x01);

        // Quarto byte (index 3)
        this.timed = (data[3] & 0x01) != 0;
        this.latched = ((data[3] >> 1) & 0x01) != 0;
        this.pulseOn = ((data[3] >> 2) & 0x01) != 0;
        this.enabledFlag = ((data[3] >> 3) & 0x01) != 0;

        // interi
        this.timeout = ByteConverter.readUnsignedShort(data, 4);
        this.delayTwo = ByteConverter.readUnsignedShort(data, 6);
        this.setpointLow = ByteConverter.readUnsignedShort(data, 8);
        this.setpointHigh = ByteConverter.readUnsignedShort(data, 10);

        // float (x100)
        this.lowLimit = ByteConverter.readScaledSigned16(data, 12);
        this.highLimit = ByteConverter.readScaledSigned16(data, 14);

        // interi
        this.hysteresis = ByteConverter.readUnsignedShort(data, 16);
        this.offset = ByteConverter.readUnsignedShort(data, 18);
        this.gain = ByteConverter.readUnsignedShort(data, 20);
        this.period = ByteConverter.readUnsignedShort(data, 22);

        // float (x100)
        this.ratio = ByteConverter.readScaledSigned16(data, 24);

        // interi
        this.sampleRate = ByteConverter.readUnsignedShort(data, 26);
        this.baudRate = ByteConverter.readUnsignedShort(data, 28);
        this.address = ByteConverter.readUnsignedShort(data, 30);
        // The 32-bit counter occupies bytes 32-35, matching toBytes.
        this.counter = ByteConverter.readInt32LE(data, 32);

        // singoli byte con segno
        this.channel = data[36]; // byte firmato
        this.index = data[37];   // byte firmato

        // stringa
        for (int i = 0; i < 7; i++) {
            byte character = data[38 + i];
            if (character == 0x00)
                break;
            stringBuilder.append((char) character);
        }
        this.label = stringBuilder.toString();

    }

    /**
     * Builds the same 45-byte layout the constructor parses. Fields are OR-ed into shared bytes,
     * so each value must fit its bit width. The enum shifts assume getValue() and getCode() return
     * 0 or 1.
     */
    public byte[] toBytes() {
        // 38 bytes of fixed fields plus 7 bytes of label.
        byte[] data = new byte[45];

        // Primo byte
        data[0] = active ? (byte)1 : (byte)0;
        data[0] |= (byte)((locked ? 1 : 0) << 1);
        data[0] |= (byte)((ready ? 1 : 0) << 2);
        data[0] |= (byte)((alarmOn ? 1 : 0) << 3);
        data[0] |= (byte)((byte)sensorType.getValue() << 4);
        data[0] |= (byte)((inverted ? 1 : 0) << 5);
        data[0] |= (byte)((byte)outputType.getValue() << 6);
        data[0] |= (byte)(ByteConverter.boolToByte(calibrated) << 7);

        // Secondo byte
        data[1] = (byte)mode;
        data[1] |= (byte)((pulsed ? 1 : 0) << 4);
        data[1] |= (byte)((byte)alarmType.getValue() << 5);
        data[1] |= (byte)(ByteConverter.boolToByte(reversed) << 6);
        data[1] |= (byte)((byte)logicMode.getCode() << 7);

        // Terzo byte
        data[2] = ByteConverter.boolToByte(relayOne);
        data[2] |= (byte)(ByteConverter.boolToByte(relayTwo) << 1);
        data[2] |= (byte)(ByteConverter.boolToByte(relayThree) << 2);
        data[2] |= (byte)(ByteConverter.boolToByte(relayFour) << 3);
        data[2] |= (byte)((byte)holdType.getValue() << 4);

        // Quarto byte
        data[3] = ByteConverter.boolToByte(timed);
        data[3] |= (byte)(ByteConverter.boolToByte(latched) << 1);
        data[3] |= (byte)(ByteConverter.boolToByte(pulseOn) << 2);
        data[3] |= (byte)(ByteConverter.boolToByte(enabledFlag) << 3);

        // interi 16 bit
        data[4] = ByteConverter.intToByte(timeout);
        data[5] = ByteConverter.getByte1(timeout);

        data[6] = ByteConverter.intToByte(delayTwo);
        data[7] = ByteConverter.getByte1(delayTwo);

        data[8] = ByteConverter.intToByte(setpointLow);
        data[9] = ByteConverter.getByte1(setpointLow);

        data[10] = ByteConverter.intToByte(setpointHigh);
        data[11] = ByteConverter.getByte1(setpointHigh);

        // float (x100) 16-bit
        data[12] = ByteConverter.intToByte((int) Math.round(lowLimit * 100));
        data[13] = ByteConverter.getByte1((int) Math.round(lowLimit * 100));

        data[14] = ByteConverter.intToByte((int) Math.round(highLimit * 100));
        data[15] = ByteConverter.getByte1((int) Math.round(highLimit * 100));

        // interi 16-bit
        data[16] = ByteConverter.intToByte(hysteresis);
        data[17] = ByteConverter.getByte1(hysteresis);

        data[18] = ByteConverter.intToByte(offset);
        data[19] = ByteConverter.getByte1(offset);

        data[20] = ByteConverter.intToByte(gain);
        data[21] = ByteConverter.getByte1(gain);

        data[22] = ByteConverter.intToByte(period);
        data[23] = ByteConverter.getByte1(period);

        // float (x100) 16-bit
        data[24] = ByteConverter.intToByte((int) Math.round(ratio * 100));
        data[25] = ByteConverter.getByte1((int) Math.round(ratio * 100));

        data[26] = ByteConverter.intToByte((int) sampleRate);
        data[27] = ByteConverter.getByte1((int) sampleRate);

        data[28] = ByteConverter.intToByte((int) baudRate);
        data[29] = ByteConverter.getByte1((int) baudRate);

        data[30] = ByteConverter.intToByte((int) address);
        data[31] = ByteConverter.getByte1((int) address);

        // counter 32-bit
        data[32] = ByteConverter.intToLowByte(counter);
        data[33] = ByteConverter.getByte2(counter);
        data[34] = ByteConverter.getByte3(counter);
        data[35] = ByteConverter.getByte4(counter);

        // singoli byte
        data[36] = (byte)channel;
        data[37] = (byte)index;

        // label (max 7 byte)
        for (int i = 0; i < 7; i++) data[38 + i] = 0;
        // A null label throws a NullPointerException. getBytes() uses the platform default
        // charset. At most 7 bytes are copied, and shorter labels keep the zero padding from
        // above, which the constructor treats as the end.
        for (int i = 0; i < label.length() && i < 7; i++)
            data[38 + i] = label.getBytes()[i];

        return data;
    }



    public int getMode() {
        return mode;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public boolean isRelayOne() {
        return relayOne;
    }

    public boolean isRelayTwo() {
        return relayTwo;
    }

    public boolean isRelayThree() {
        return relayThree;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isPulsed() {
        return pulsed;
    }

    public boolean isReversed() {
        return reversed;
    }

    public RelayLogic getLogicMode() {
        return logicMode;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getDelayTwo() {
        return delayTwo;
    }

    public int getSetpointLow() {
        return setpointLow;
    }

    public int getSetpointHigh() {
        return setpointHigh;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public double getHighLimit() {
        return highLimit;
    }

    public int getHysteresis() {
        return hysteresis;
    }

    public int getOffset() {
        return offset;
    }

    public int getGain() {
        return gain;
    }

    public int getPeriod() {
        return period;
    }

    public double getRatio() {
        return ratio;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    public SwitchState getSensorType() {
        return sensorType;
    }

    public boolean isReady() {
        return ready;
    }

    /** The timer section's own switch toggles ready, so ready says whether the timer is on. */
    public boolean hasTimer() {
        return ready;
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public SwitchState getOutputType() {
        return outputType;
    }

    public SwitchState getAlarmType() {
        return alarmType;
    }

    public SwitchState getHoldType() {
        return holdType;
    }

    public boolean isTimed() {
        return timed;
    }

    public boolean isLatched() {
        return latched;
    }

    public boolean isPulseOn() {
        return pulseOn;
    }

    public boolean isRelayFour() {
        return relayFour;
    }

    public int getChannel() {
        return channel;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getAddress() {
        return address;
    }

    // Setter

    public void setActive(boolean active) { this.active = active; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public void setReady(boolean ready) { this.ready = ready; }
    public void setCalibrated(boolean calibrated) { this.calibrated = calibrated; }
    public void setAlarmOn(boolean alarmOn) { this.alarmOn = alarmOn; }
    public void setInverted(boolean inverted) { this.inverted = inverted; }
    public void setPulsed(boolean pulsed) { this.pulsed = pulsed; }
    public void setReversed(boolean reversed) { this.reversed = reversed; }

    public void setSensorType(SwitchState sensorType) { this.sensorType = sensorType; }
    public void setLogicMode(RelayLogic logicMode) { this.logicMode = logicMode; }
    public void setOutputType(SwitchState outputType) { this.outputType = outputType; }
    public void setAlarmType(SwitchState alarmType) { this.alarmType = alarmType; }
    public void setHoldType(SwitchState holdType) { this.holdType = holdType; }

    public void setRelayOne(boolean relayOne) { this.relayOne = relayOne; }
    public void setRelayTwo(boolean relayTwo) { this.relayTwo = relayTwo; }
    public void setRelayThree(boolean relayThree) { this.relayThree = relayThree; }
    public void setRelayFour(boolean relayFour) { this.relayFour = relayFour; }

    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setDelayTwo(int delayTwo) { this.delayTwo = delayTwo; }
    public void setSetpointLow(int setpointLow) { this.setpointLow = setpointLow; }
    public void setSetpointHigh(int setpointHigh) { this.setpointHigh = setpointHigh; }
    public void setLowLimit(double lowLimit) { this.lowLimit = lowLimit; }
    public void setHighLimit(double highLimit) { this.highLimit = highLimit; }
    public void setHysteresis(int hysteresis) { this.hysteresis = hysteresis; }
    public void setOffset(int offset) { this.offset = offset; }
    public void setGain(int gain) { this.gain = gain; }
    public void setPeriod(int period) { this.period = period; }
    public void setRatio(double ratio) { this.ratio = ratio; }
    public void setCounter(int counter) { this.counter = counter; }

    public void setChannel(int channel) { this.channel = channel; }
    public void setIndex(int index) { this.index = index; }
    public void setLabel(String label) { this.label = label; }

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
    public void setAddress(int address) { this.address = address; }

}
