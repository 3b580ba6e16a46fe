/*
 * Holds five trigger flags unpacked from one device byte, and can be written to and read back from
 * an Android Parcel. The bit constructor reads bits 0 to 4. The Parcel constructor and
 * writeToParcel store one byte per flag, and both must keep the same order: timer, temperature,
 * humidity, co2, lux.
 */
package com.mirevio.multi.device;

import android.os.Parcel;
import android.os.Parcelable;

public class TriggerFlags implements Parcelable {

    private boolean timer;
    private boolean temperature;
    private boolean humidity;
    private boolean co2;
    private boolean lux;

    public TriggerFlags(byte bits)
    {
        // Example: 0x13 (binary 10011) sets timer, temperature and lux.
        timer = (bits & 1) != 0;
        // A negative byte is sign-extended by the shift, but only bits 1 to 4 are tested, so the
        // result is unaffected; bits 5 to 7 are ignored.
        temperature = ((bits >> 1) & 1) != 0;
        humidity = ((bits >> 2) & 1) != 0;
        co2 = ((bits >> 3) & 1) != 0;
        lux = ((bits >> 4) & 1) != 0;
    }

    public TriggerFlags(Parcel in) {
        // Reads the flags in the same order writeToParcel writes them; any nonzero byte means
        // true.
        timer = in.readByte() != 0;
        temperature = in.readByte() != 0;
        humidity = in.readByte() != 0;
        co2 = in.readByte() != 0;
        lux = in.readByte() != 0;
    }

    public boolean getTimer()
    {
        return timer;
    }

    public boolean getTemperature()
    {
        return temperature;
    }

    public boolean getHumidity()
    {
        return humidity;
    }

    public boolean getCo2()
    {
        return co2;
    }

    public boolean getLux()
    {
        return lux;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (timer ? 1 : 0));
        dest.writeByte((byte) (temperature ? 1 : 0));
        dest.writeByte((byte) (humidity ? 1 : 0));
        dest.writeByte((byte) (co2 ? 1 : 0));
        dest.writeByte((byte) (lux ? 1 : 0));
    }

    /**
     * Creator is used as a raw type, so createFromParcel returns Object; the typed helpers give
     * TriggerFlags, and the overrides hand off to them.
     */
    public static final Creator CREATOR = new Creator() {
        public TriggerFlags createTyped(Parcel in) {
            return new TriggerFlags(in);
        }

        public TriggerFlags[] newArrayTyped(int size) {
            return new TriggerFlags[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return createTyped(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayTyped(size);
        }
    };
}
