/*
 * Reads the trigger settings and turns each reply byte into one TriggerFlags entry.
 */
package com.mirevio.multi.device;

import java.util.ArrayList;

public class GetTriggersCommand extends CommandPacket {

    public GetTriggersCommand(ResponseListener<ArrayList<TriggerFlags>> resp)
    {
        super(resp, (byte)Command.GetTriggers.getCode());
    }

    public ArrayList<TriggerFlags> parseResponse(byte[] payload) {
        ArrayList<TriggerFlags> triggers = new ArrayList<>();

        // The list has one entry per payload byte, kept in order, so an empty payload gives an
        // empty list.
        for (int i = 0; i < payload.length; i++)
        {
            triggers.add(new TriggerFlags(payload[i]));
        }

        return triggers;
    }

    @Override
    public byte[] toBytes() {
        // Null means the request is only the command code.
        return null;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
