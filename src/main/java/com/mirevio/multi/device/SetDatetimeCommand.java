/*
 * Sends the current local date and time, read afresh on each toBytes call and packed by DateTime,
 * as the SetDatetime payload; decode returns null for any reply because parseBoolean ignores its
 * input.
 */
package com.mirevio.multi.device;

import java.util.Calendar;

public class SetDatetimeCommand extends CommandPacket {

    public SetDatetimeCommand(ResponseListener listener) {
        super(listener, (byte) Command.SetDatetime.getCode());
    }
    public Boolean parseBoolean(byte[] data){
        return null;
    }

    @Override
    public byte[] toBytes() {
        Calendar calendar = Calendar.getInstance();
        // Fields go over exactly as Calendar gives them: MONTH is zero-based and DAY_OF_WEEK runs
        // from 1 (Sunday) to 7.
        return new DateTime(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.DAY_OF_WEEK)
        ).toBytes();
    }
    @Override
    public Object decode(byte[] payload) {
        return parseBoolean(payload);
    }
}
