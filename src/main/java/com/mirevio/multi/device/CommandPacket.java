/*
 * Holds the listener that receives a command's result and one code byte per part. The part count
 * is the number of codes, so a command built with one code is single-part. Every part's payload
 * falls back to toBytes() unless a subclass overrides getPayload. The varargs array is kept as
 * given, so a caller that changes it afterwards changes the codes.
 */
package com.mirevio.multi.device;

/**
 * One request to the device. Each part goes out as its code byte followed by its payload; a
 * single-part command's payload is toBytes(). The reply is handed to decode and its result to the
 * channel.
 */
public abstract class CommandPacket<T> {

    private final ResponseListener<T> channel;
    private final byte[] codes;

    public CommandPacket(ResponseListener<T> channel, byte... codes) {
        this.channel = channel;
        this.codes = codes;
    }

    public ResponseListener<T> getChannel() {
        return channel;
    }

    public boolean isMultiPart() {
        return codes.length > 1;
    }

    /** Number of parts. */
    public int getPartCount() {
        return codes.length;
    }

    /** The code byte of the given part. */
    public byte getCode(int part) {
        return codes[part];
    }

    /** The payload of the given part; commands with several parts override it. */
    public byte[] getPayload(int part) {
        return toBytes();
    }

    public abstract byte[] toBytes();

    public abstract Object decode(byte[] payload);
}
