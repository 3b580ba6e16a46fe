package com.mirevio.multi;

/**
 * A device found by the scan. Two entries are equal when their addresses are.
 */
public class DeviceEntry {
    private final String name;
    private final String address;

    public DeviceEntry(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeviceEntry && address.equals(((DeviceEntry) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
