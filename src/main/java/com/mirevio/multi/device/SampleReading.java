package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

public class SampleReading {

    private double luxHigh;
    private double luxLow;
    private double lux;

    /**
     * lux, luxHigh and luxLow are read at offsets 0, 4 and 8 using readFloat32LE, so the input
     * must cover twelve bytes.
     */
    public SampleReading(byte[] bytes)
    {
        lux = ByteConverter.readFloat32LE(bytes, 0);
        luxHigh = ByteConverter.readFloat32LE(bytes, 4);
        luxLow = ByteConverter.readFloat32LE(bytes, 8);
    }

    public double getLux()
    {
        return lux;
    }

    public double getLuxLow()
    {
        return luxLow;
    }

    public double getLuxHigh()
    {
        return luxHigh;
    }
}
