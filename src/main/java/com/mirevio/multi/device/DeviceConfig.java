/*
 * Decodes a fixed 45-byte configuration record into typed fields and encodes the current fields
 * back into the same layout with toBytes. The layout is four bytes of bit flags, two-byte values
 * at offsets 4-31 (three of them in hundredths), one 32-bit lux threshold at 32-35, two signed
 * single bytes at 36-37 and a zero-padded label at 38-44. Callers decode with the constructor, may
 * change fields with the setters, then call toBytes; SetRelayCommand slices that output into three
 * frames. Numeric fields are held in real units and setters store them unchecked, so only toBytes
 * narrows them to their slot width.
 */
package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

public class DeviceConfig {
    /**
     * Flags in this block each occupy one bit of record bytes 0-3; their bit positions are given
     * where the constructor reads them and where toBytes writes them.
     */
    private boolean active;
    private boolean outputInverted;
    private boolean timerEnabled;
    private boolean intervalEnabled;
    private boolean temperatureEnabled;
    private boolean humidityEnabled;
    private boolean co2Enabled;
    private boolean hourEnabled;
    /**
     * Taken from the low nibble of byte 1, so a decoded value is always 0-15.
     */
    private int relayId;
    /**
     * Each action is a single bit on the wire, turned into a SwitchState by fromValue and back
     * into a number by getValue.
     */
    private SwitchState temperatureAction;
    /**
     * Bit 7 of byte 1: 0 decodes to And, 1 to Or.
     */
    private RelayLogic logicMode;
    private SwitchState humidityAction;

    private SwitchState co2Action;

    private boolean temperatureWaitEnabled;
    private boolean humidityWaitEnabled;
    private boolean co2WaitEnabled;
    private boolean luxEnabled;

    private SwitchState luxAction;

    /**
     * Bits 0-3 of byte 3; toBytes leaves bits 4-7 of that byte zero.
     */
    private boolean temperatureAvailable;
    private boolean humidityAvailable;
    private boolean co2Available;
    private boolean luxAvailable;

    /**
     * hourFrom, hourTo, intervalOn and intervalOff take two bytes each at offsets 4, 6, 8 and 10,
     * read by readUnsignedShort and written back by getByte0 and getByte1.
     */
    private int hourFrom;
    private int hourTo;
    private int intervalOn;
    private int intervalOff;
    /**
     * Held in real units; the record carries it as a two-byte count of hundredths, so 21.5 travels
     * as 2150.
     */
    private double temperatureThreshold;
    private double temperatureHysteresis;
    private int temperatureWait;
    private int co2Threshold;
    private int co2Hysteresis;
    private int co2Wait;
    /**
     * Same hundredths scale as the temperature pair, at offsets 24-25.
     */
    private double humidityHysteresis;

    private int humidityWait;
    private int luxHysteresis;
    private int luxWait;
    /**
     * The only 32-bit field, at offsets 32-35.
     */
    private int luxThreshold;
    /**
     * Unlike the other thresholds it is a single signed byte at offset 36, so it decodes to
     * -128..127.
     */
    private int humidityThreshold;
    private int days;
    /**
     * Up to 7 characters; a zero byte in the record ends it early.
     */
    private String label;

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Reads fixed offsets with no length check: indexes 0-37 always, then 38-44 until a zero byte
     * ends the label, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public DeviceConfig(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();

        // Primo byte (index 0)
        this.active = (data[0] & 0x01) != 0;
        // Byte 0 layout: bit0 active, bit1 outputInverted, bit2 timerEnabled, bit3
        // temperatureEnabled, bit4 temperatureAction, bit5 humidityEnabled, bit6 humidityAction,
        // bit7 intervalEnabled.
        this.outputInverted = ((data[0] >> 1) & 0x01) != 0;
        this.timerEnabled = ((data[0] >> 2) & 0x01) != 0;
        // Shifting a byte right sign-extends it, but the & 0x01 keeps only the wanted bit, so bit
        // 7 still reads as 0 or 1 when data[0] is negative.
        this.intervalEnabled = ((data[0] >> 7) & 0x01) != 0;
        this.temperatureEnabled = ((data[0] >> 3) & 0x01) != 0;
        this.humidityEnabled = ((data[0] >> 5) & 0x01) != 0;
        // co2Enabled and hourEnabled come from byte 1, not byte 0. Byte 1 layout: bits0-3
        // relayId, bit4 co2Enabled, bit5 co2Action, bit6 hourEnabled, bit7 logicMode.
        this.co2Enabled = ((data[1] >> 4) & 0x01) != 0;
        this.hourEnabled = ((data[1] >> 6) & 0x01) != 0;

        // modalità: nibble basso del secondo byte
        this.relayId = data[1] & 0x0F;

        // The masks pass only 0 or 1 to fromValue, the same values toBytes shifts back into bits 4
        // and 6.
        this.temperatureAction = SwitchState.fromValue((data[0] >> 4) & 0x01);
        this.humidityAction = SwitchState.fromValue((data[0] >> 6) & 0x01);
        // Secondo byte (index 1)
        this.co2Action = SwitchState.fromValue((data[1] >> 5) & 0x01);
        // The mask leaves 0 or 1, both valid indexes for fromCode, so this line cannot fail on any
        // input byte.
        this.logicMode = RelayLogic.fromCode((data[1] >> 7) & 0x01);

        // Terzo byte (index 2)
        this.temperatureWaitEnabled = (data[2] & 0x01) != 0;
        // Byte 2: bits 0-2 are temperatureWaitEnabled, humidityWaitEnabled and co2WaitEnabled, bit
        // 3 luxEnabled, bit 4 luxAction; bits 5-7 are not read.
        this.humidityWaitEnabled = ((data[2] >> 1) & 0x01) != 0;
        this.co2WaitEnabled = ((data[2] >> 2) & 0x01) != 0;
        this.luxEnabled = ((data[2] >> 3) & 0x01) != 0;
        this.luxAction = SwitchState.fromValue((data[2] >> 4) & 0x01);

        // Quarto byte (index 3)
        this.temperatureAvailable = (data[3] & 0x01) != 0;
        this.humidityAvailable = ((data[3] >> 1) & 0x01) != 0;
        this.co2Available = ((data[3] >> 2) & 0x01) != 0;
        this.luxAvailable = ((data[3] >> 3) & 0x01) != 0;

        // interi
        this.hourFrom = ByteConverter.readUnsignedShort(data, 4);
        this.hourTo = ByteConverter.readUnsignedShort(data, 6);
        this.intervalOn = ByteConverter.readUnsignedShort(data, 8);
        this.intervalOff = ByteConverter.readUnsignedShort(data, 10);

        // float (x100)
        this.temperatureThreshold = ByteConverter.readScaledSigned16(data, 12);
        // toBytes writes these two as Math.round(value * 100), so a hysteresis of 0.456 is sent as
        // 46.
        this.temperatureHysteresis = ByteConverter.readScaledSigned16(data, 14);

        // interi
        this.temperatureWait = ByteConverter.readUnsignedShort(data, 16);
        this.co2Threshold = ByteConverter.readUnsignedShort(data, 18);
        this.co2Hysteresis = ByteConverter.readUnsignedShort(data, 20);
        this.co2Wait = ByteConverter.readUnsignedShort(data, 22);

        // float (x100)
        this.humidityHysteresis = ByteConverter.readScaledSigned16(data, 24);

        // interi
        this.humidityWait = ByteConverter.readUnsignedShort(data, 26);
        this.luxHysteresis = ByteConverter.readUnsignedShort(data, 28);
        this.luxWait = ByteConverter.readUnsignedShort(data, 30);
        // The 32-bit luxThreshold occupies bytes 32-35, matching toBytes.
        this.luxThreshold = ByteConverter.readInt32LE(data, 32);

        // singoli byte con segno
        this.humidityThreshold = data[36]; // byte firmato
        this.days = data[37];   // byte firmato

        // stringa
        for (int i = 0; i < 7; i++) {
            // At most 7 bytes from offset 38 are read; with bytes 'A', 'B', 0 the label is "AB",
            // and with no zero all 7 are kept.
            byte character = data[38 + i];
            if (character == 0x00)
                break;
            // Each byte is cast straight to a char, with no charset decoding.
            stringBuilder.append((char) character);
        }
        this.label = stringBuilder.toString();

    }

    /**
     * Builds a new 45-byte array in the layout the constructor reads. It calls methods on label,
     * logicMode and the four SwitchState fields, so none of them may be null; bits the layout
     * leaves unused stay zero.
     */
    public byte[] toBytes() {
        byte[] data = new byte[45];

        // Primo byte
        data[0] = active ? (byte)1 : (byte)0;
        // Byte 0 starts from the active bit assigned above and every later flag is ORed in, so
        // that assignment must stay first while the OR lines can be reordered.
        data[0] |= (byte)((outputInverted ? 1 : 0) << 1);
        data[0] |= (byte)((timerEnabled ? 1 : 0) << 2);
        data[0] |= (byte)((temperatureEnabled ? 1 : 0) << 3);
        // getValue() is shifted without a mask, so it must be 0 or 1 to keep the neighbouring bits
        // intact.
        data[0] |= (byte)(temperatureAction.getValue() << 4);
        data[0] |= (byte)((humidityEnabled ? 1 : 0) << 5);
        data[0] |= (byte)(humidityAction.getValue() << 6);
        data[0] |= (byte)(ByteConverter.boolToByte(intervalEnabled) << 7);

        // Secondo byte
        data[1] = (byte)relayId;
        // relayId goes in unmasked and flags are ORed into bits 4-7, so it must stay within 0-15
        // to keep them apart; 16 would set the co2Enabled bit.
        data[1] |= (byte)((co2Enabled ? 1 : 0) << 4);
        data[1] |= (byte)(co2Action.getValue() << 5);
        data[1] |= (byte)(ByteConverter.boolToByte(hourEnabled) << 6);
        // Or sets bit 7, the 0x80 bit, of this byte.
        data[1] |= (byte)((byte)logicMode.getCode() << 7);

        // Terzo byte
        data[2] = ByteConverter.boolToByte(temperatureWaitEnabled);
        data[2] |= (byte)(ByteConverter.boolToByte(humidityWaitEnabled) << 1);
        data[2] |= (byte)(ByteConverter.boolToByte(co2WaitEnabled) << 2);
        data[2] |= (byte)(ByteConverter.boolToByte(luxEnabled) << 3);
        data[2] |= (byte)(luxAction.getValue() << 4);

        // Quarto byte
        data[3] = ByteConverter.boolToByte(temperatureAvailable);
        data[3] |= (byte)(ByteConverter.boolToByte(humidityAvailable) << 1);
        data[3] |= (byte)(ByteConverter.boolToByte(co2Available) << 2);
        data[3] |= (byte)(ByteConverter.boolToByte(luxAvailable) << 3);

        // interi 16 bit
        data[4] = ByteConverter.getByte0(hourFrom);
        // Each two-byte field puts getByte0 at the lower offset and getByte1 at the next, the same
        // pairs the constructor reads with readUnsignedShort.
        data[5] = ByteConverter.getByte1(hourFrom);

        data[6] = ByteConverter.getByte0(hourTo);
        data[7] = ByteConverter.getByte1(hourTo);

        data[8] = ByteConverter.getByte0(intervalOn);
        data[9] = ByteConverter.getByte1(intervalOn);

        data[10] = ByteConverter.getByte0(intervalOff);
        data[11] = ByteConverter.getByte1(intervalOff);

        // float (x100) 16-bit
        data[12] = ByteConverter.getByte0((int) Math.round(temperatureThreshold * 100));
        // Math.round, not truncation: 21.456 * 100 = 2145.6 becomes 2146; the product is computed
        // once for each byte.
        data[13] = ByteConverter.getByte1((int) Math.round(temperatureThreshold * 100));

        data[14] = ByteConverter.getByte0((int) Math.round(temperatureHysteresis * 100));
        data[15] = ByteConverter.getByte1((int) Math.round(temperatureHysteresis * 100));

        // interi 16-bit
        data[16] = ByteConverter.getByte0(temperatureWait);
        data[17] = ByteConverter.getByte1(temperatureWait);

        data[18] = ByteConverter.getByte0(co2Threshold);
        data[19] = ByteConverter.getByte1(co2Threshold);

        data[20] = ByteConverter.getByte0(co2Hysteresis);
        data[21] = ByteConverter.getByte1(co2Hysteresis);

        data[22] = ByteConverter.getByte0(co2Wait);
        data[23] = ByteConverter.getByte1(co2Wait);

        // float (x100) 16-bit
        data[24] = ByteConverter.getByte0((int) Math.round(humidityHysteresis * 100));
        // Only the humidity hysteresis uses hundredths; humidityThreshold is a whole-number byte
        // at offset 36.
        data[25] = ByteConverter.getByte1((int) Math.round(humidityHysteresis * 100));

        data[26] = ByteConverter.getByte0(humidityWait);
        data[27] = ByteConverter.getByte1(humidityWait);

        data[28] = ByteConverter.getByte0(luxHysteresis);
        data[29] = ByteConverter.getByte1(luxHysteresis);

        data[30] = ByteConverter.getByte0(luxWait);
        data[31] = ByteConverter.getByte1(luxWait);

        // luxThreshold 32-bit
        data[32] = ByteConverter.getByte0(luxThreshold);
        // getByte0 to getByte3 go to rising offsets 32-35, the span the constructor reads with
        // readInt32LE.
        data[33] = ByteConverter.getByte1(luxThreshold);
        data[34] = ByteConverter.getByte2(luxThreshold);
        data[35] = ByteConverter.getByte3(luxThreshold);

        // singoli byte
        data[36] = (byte)humidityThreshold;
        // Both casts keep the low 8 bits, which the constructor reads back signed: a
        // humidityThreshold of -5 returns as -5, 200 returns as -56.
        data[37] = (byte)days;

        // label (max 7 byte)
        for (int i = 0; i < 7; i++) data[38 + i] = 0;
        // Copies up to label.length() bytes of label.getBytes() in the default charset, at most 7;
        // a shorter label leaves the zeros above, which the constructor reads as its end, and a
        // label of 7 bytes has no terminator.
        for (int i = 0; i < label.length() && i < 7; i++)
            data[38 + i] = label.getBytes()[i];

        return data;
    }



    public int getRelayId() {
        return relayId;
    }

    public boolean isIntervalEnabled() {
        return intervalEnabled;
    }

    public boolean isTemperatureWaitEnabled() {
        return temperatureWaitEnabled;
    }

    public boolean isHumidityWaitEnabled() {
        return humidityWaitEnabled;
    }

    public boolean isCo2WaitEnabled() {
        return co2WaitEnabled;
    }

    public boolean isTemperatureEnabled() {
        return temperatureEnabled;
    }

    public boolean isHumidityEnabled() {
        return humidityEnabled;
    }

    public boolean isCo2Enabled() {
        return co2Enabled;
    }

    public boolean isHourEnabled() {
        return hourEnabled;
    }

    public RelayLogic getLogicMode() {
        return logicMode;
    }

    public int getHourFrom() {
        return hourFrom;
    }

    public int getHourTo() {
        return hourTo;
    }

    public int getIntervalOn() {
        return intervalOn;
    }

    public int getIntervalOff() {
        return intervalOff;
    }

    public double getTemperatureThreshold() {
        return temperatureThreshold;
    }

    public double getTemperatureHysteresis() {
        return temperatureHysteresis;
    }

    public int getTemperatureWait() {
        return temperatureWait;
    }

    public int getCo2Threshold() {
        return co2Threshold;
    }

    public int getCo2Hysteresis() {
        return co2Hysteresis;
    }

    public int getCo2Wait() {
        return co2Wait;
    }

    public double getHumidityHysteresis() {
        return humidityHysteresis;
    }

    public int getLuxThreshold() {
        return luxThreshold;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isOutputInverted() {
        return outputInverted;
    }

    public SwitchState getTemperatureAction() {
        return temperatureAction;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public boolean isLuxAvailable() {
        return luxAvailable;
    }

    public SwitchState getHumidityAction() {
        return humidityAction;
    }

    public SwitchState getCo2Action() {
        return co2Action;
    }

    public SwitchState getLuxAction() {
        return luxAction;
    }

    public boolean isTemperatureAvailable() {
        return temperatureAvailable;
    }

    public boolean isHumidityAvailable() {
        return humidityAvailable;
    }

    public boolean isCo2Available() {
        return co2Available;
    }

    public boolean isLuxEnabled() {
        return luxEnabled;
    }

    public int getHumidityThreshold() {
        return humidityThreshold;
    }

    public int getDays() {
        return days;
    }

    public String getLabel() {
        return label;
    }

    public int getHumidityWait() {
        return humidityWait;
    }

    public int getLuxHysteresis() {
        return luxHysteresis;
    }

    public int getLuxWait() {
        return luxWait;
    }

    // Setter

    public void setActive(boolean active) { this.active = active; }
    public void setOutputInverted(boolean outputInverted) { this.outputInverted = outputInverted; }
    public void setTimerEnabled(boolean timerEnabled) { this.timerEnabled = timerEnabled; }
    public void setIntervalEnabled(boolean intervalEnabled) { this.intervalEnabled = intervalEnabled; }
    public void setTemperatureEnabled(boolean temperatureEnabled) { this.temperatureEnabled = temperatureEnabled; }
    public void setHumidityEnabled(boolean humidityEnabled) { this.humidityEnabled = humidityEnabled; }
    public void setCo2Enabled(boolean co2Enabled) { this.co2Enabled = co2Enabled; }
    public void setHourEnabled(boolean hourEnabled) { this.hourEnabled = hourEnabled; }

    public void setTemperatureAction(SwitchState temperatureAction) { this.temperatureAction = temperatureAction; }
    public void setLogicMode(RelayLogic logicMode) { this.logicMode = logicMode; }
    public void setHumidityAction(SwitchState humidityAction) { this.humidityAction = humidityAction; }
    public void setCo2Action(SwitchState co2Action) { this.co2Action = co2Action; }
    public void setLuxAction(SwitchState luxAction) { this.luxAction = luxAction; }

    public void setTemperatureWaitEnabled(boolean temperatureWaitEnabled) { this.temperatureWaitEnabled = temperatureWaitEnabled; }
    public void setHumidityWaitEnabled(boolean humidityWaitEnabled) { this.humidityWaitEnabled = humidityWaitEnabled; }
    public void setCo2WaitEnabled(boolean co2WaitEnabled) { this.co2WaitEnabled = co2WaitEnabled; }
    public void setLuxEnabled(boolean luxEnabled) { this.luxEnabled = luxEnabled; }

    /**
     * Setters store values as given with no range check; toBytes later keeps only the bits each
     * slot holds.
     */
    public void setHourFrom(int hourFrom) { this.hourFrom = hourFrom; }
    public void setHourTo(int hourTo) { this.hourTo = hourTo; }
    public void setIntervalOn(int intervalOn) { this.intervalOn = intervalOn; }
    public void setIntervalOff(int intervalOff) { this.intervalOff = intervalOff; }
    public void setTemperatureThreshold(double temperatureThreshold) { this.temperatureThreshold = temperatureThreshold; }
    public void setTemperatureHysteresis(double temperatureHysteresis) { this.temperatureHysteresis = temperatureHysteresis; }
    public void setTemperatureWait(int temperatureWait) { this.temperatureWait = temperatureWait; }
    public void setCo2Threshold(int co2Threshold) { this.co2Threshold = co2Threshold; }
    public void setCo2Hysteresis(int co2Hysteresis) { this.co2Hysteresis = co2Hysteresis; }
    public void setCo2Wait(int co2Wait) { this.co2Wait = co2Wait; }
    public void setHumidityHysteresis(double humidityHysteresis) { this.humidityHysteresis = humidityHysteresis; }
    public void setLuxThreshold(int luxThreshold) { this.luxThreshold = luxThreshold; }

    /**
     * Only the low 8 bits reach the record.
     */
    public void setHumidityThreshold(int humidityThreshold) { this.humidityThreshold = humidityThreshold; }
    public void setDays(int days) { this.days = days; }
    /**
     * Must be non-null before toBytes, and only its first 7 bytes are sent.
     */
    public void setLabel(String label) { this.label = label; }

    public void setHumidityWait(int humidityWait) { this.humidityWait = humidityWait; }
    public void setLuxHysteresis(int luxHysteresis) { this.luxHysteresis = luxHysteresis; }
    public void setLuxWait(int luxWait) { this.luxWait = luxWait; }

}
