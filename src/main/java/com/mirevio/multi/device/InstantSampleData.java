/*
 * Immutable value built from a decoded sensor reply. The humidity bytes are widened by their
 * getters, while CO2 and temperature are returned as given. The relay mask is expanded into a
 * fresh eight-entry array on every call to getRelayStates.
 */
package com.mirevio.multi.device;

/**
 * One reading of the device's sensors, with the relay outputs as a bit mask (bit i is relay i).
 */
public class InstantSampleData {

    private final int co2;
    private final int co2High;
    private final int co2Low;
    /**
     * Stored as signed bytes. The getters mask them with 0xFF, so a stored (byte) 200 reads back
     * as 200 and not -56.
     */
    private final byte humidity;
    private final byte humidityHigh;
    private final byte humidityLow;
    private final double temperature;
    private final double temperatureHigh;
    private final double temperatureLow;
    private final byte relayMask;
    private final boolean temperatureHumidity;
    private final boolean co2Present;

    /**
     * The last flag (reply byte 18) has no reader in the app.
     */
    public InstantSampleData(int co2, int co2High, int co2Low, byte humidity, byte humidityHigh,
                             byte humidityLow, double temperature, double temperatureHigh,
                             double temperatureLow, byte relayMask, boolean temperatureHumidity,
                             boolean co2Present, boolean unusedFlag) {
        this.co2 = co2;
        this.co2High = co2High;
        this.co2Low = co2Low;
        this.humidity = humidity;
        this.humidityHigh = humidityHigh;
        this.humidityLow = humidityLow;
        this.temperature = temperature;
        this.temperatureHigh = temperatureHigh;
        this.temperatureLow = temperatureLow;
        this.relayMask = relayMask;
        this.temperatureHumidity = temperatureHumidity;
        this.co2Present = co2Present;
    }

    public int getCo2() {
        return co2;
    }

    public int getCo2High() {
        return co2High;
    }

    public int getCo2Low() {
        return co2Low;
    }

    public int getHumidity() {
        return humidity & 0xFF;
    }

    public int getHumidityHigh() {
        return humidityHigh & 0xFF;
    }

    public int getHumidityLow() {
        return humidityLow & 0xFF;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getTemperatureHigh() {
        return temperatureHigh;
    }

    public double getTemperatureLow() {
        return temperatureLow;
    }

    /** One entry per bit of the mask, relay 0 first. */
    public boolean[] getRelayStates() {
        // There are always eight entries, whatever the relay count. For example, mask 0x05 gives
        // true at indexes 0 and 2 only. The shift acts on the sign-extended byte, but bits 0 to 7
        // are not changed by that, so bit 7 still reads correctly.
        boolean[] states = new boolean[8];
        for (int i = 0; i < 8; i++) {
            states[i] = ((relayMask >> i) & 1) != 0;
        }
        return states;
    }

    public boolean hasTemperatureHumidity() {
        return temperatureHumidity;
    }

    public boolean hasCo2() {
        return co2Present;
    }
}
