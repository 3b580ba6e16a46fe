package com.mirevio.multi.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds five flags taken from bits 0 to 4 of one byte. Bits 5 to 7 are ignored.
 */
public class TriggerFlags implements Parcelable {

    private boolean flag0;
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private boolean flag4;

    public TriggerFlags(byte bInt)
    {
        // Example: 0x13 (binary 10011) sets flag0, flag1 and flag4.
        flag0 = ((bInt) & 1) != 0;
        flag1 = ((bInt >> 1) & 1) != 0;
        flag2 = ((bInt >> 2) & 1) != 0;
        flag3 = ((bInt >> 3) & 1) != 0;
        flag4 = ((bInt >> 4) & 1) != 0;
    }

    /**
     * Reads the flags in the same order writeToParcel writes them. Both methods must change
     * together.
     */
    public TriggerFlags(Parcel in) {
        flag0 = in.readByte() != 0;
        flag1 = in.readByte() != 0;
        flag2 = in.readByte() != 0;
        flag3 = in.readByte() != 0;
        flag4 = in.readByte() != 0;
    }

    public boolean getFlag0()
    {
        return flag0;
    }

    public boolean getFlag1()
    {
        return flag1;
    }

    public boolean getFlag2()
    {
        return flag2;
    }

    public boolean getFlag3()
    {
        return flag3;
    }

    public boolean getFlag4()
    {
        return flag4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as its own byte, 1 or 0, in flag order.
        dest.writeByte((byte) (flag0 ? 1 : 0));
        dest.writeByte((byte) (flag1 ? 1 : 0));
        dest.writeByte((byte) (flag2 ? 1 : 0));
        dest.writeByte((byte) (flag3 ? 1 : 0));
        dest.writeByte((byte) (flag4 ? 1 : 0));
    }

    /**
     * A raw Creator whose untyped methods forward to the typed helpers.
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
