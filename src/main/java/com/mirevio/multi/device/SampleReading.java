package com.mirevio.multi.device;

import com.mirevio.multi.base.ByteConverter;

public class SampleReading {

    private double reading4;
    private double reading8;
    private double reading0;

    /**
     * Each field is read from the offset in its name using readFloat32LE, so the input must cover
     * twelve bytes.
     */
    public SampleReading(byte[] bytes)
    {
        reading0 = ByteConverter.readFloat32LE(bytes, 0);
        reading4 = ByteConverter.readFloat32LE(bytes, 4);
        reading8 = ByteConverter.readFloat32LE(bytes, 8);
    }

    public double getReading0()
    {
        return reading0;
    }

    public double getReading8()
    {
        return reading8;
    }

    public double getReading4()
    {
        return reading4;
    }
}
