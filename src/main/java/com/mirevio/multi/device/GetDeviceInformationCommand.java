/*
 * Requests device information and passes the raw reply to DeviceInformation, which splits it into
 * versions and name; decode is what the dispatcher calls.
 */
package com.mirevio.multi.device;

public class GetDeviceInformationCommand extends CommandPacket {

    public GetDeviceInformationCommand(ResponseListener<DeviceInformation> resp)
    {
        super(resp, (byte)Command.GetDeviceInformation.getCode());
    }

    public DeviceInformation parseResponse(byte[] payload)
    {
        return new DeviceInformation(payload);
    }

    @Override
    public byte[] toBytes() {
        // Null means the request has no payload, so only the command code is sent.
        return null;
    }

    @Override
    public Object decode(byte[] payload)
    {
        return parseResponse(payload);
    }
}
