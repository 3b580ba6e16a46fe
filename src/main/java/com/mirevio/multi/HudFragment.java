/*
 * Shows live readings from the connected device as a dashboard. Each poll from the base class
 * sends four queries in a fixed order: date-time, instant sample, triggers and a second sample.
 * Each response callback moves to the UI thread and updates the clock texts or the sensor gauges;
 * the dashboard root stays hidden until a date-time or instant-sample result reveals it. Relay
 * states from the instant sample and the trigger list are not shown here but are sent out as
 * broadcast intents. A sync button sends a date command, and exceptions thrown while updating the
 * clock or gauges are caught and dropped.
 */
package com.mirevio.multi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirevio.multi.base.PollingFragment;
import com.mirevio.multi.custom.SensorView;
import com.mirevio.multi.device.DateTime;
import com.mirevio.multi.device.GetDatetimeCommand;
import com.mirevio.multi.device.GetInstantSample2Command;
import com.mirevio.multi.device.GetInstantSampleCommand;
import com.mirevio.multi.device.GetTriggersCommand;
import com.mirevio.multi.device.InstantSampleData;
import com.mirevio.multi.device.ResponseListener;
import com.mirevio.multi.device.SampleReading;
import com.mirevio.multi.device.SetDatetimeCommand;
import com.mirevio.multi.device.TriggerFlags;
import com.mirevio.multi.device.TxStatus;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Calendar;

public class HudFragment extends PollingFragment {

    private final String TAG = HudFragment.class.getSimpleName();

    /**
     * Bound in onViewCreated and read later by the response callbacks.
     */
    private SensorView temperatureSensor;
    private SensorView humiditySensor;
    private SensorView co2Sensor;
    private CircularProgressBar clockGauge;
    private TextView clockHourText;
    private TextView clockDayText;
    private TextView clockMinuteText;
    private TextView clockDowText;
    private Button clockSyncButton;
    private View hudRoot;
    private SensorView luxSensor;

    @Override
    protected void onPoll() {
        Log.d(TAG, "Updating...");
        sendCommand(dateTimeQuery);
        sendCommand(sampleQuery);
        sendCommand(triggersQuery);
        sendCommand(sample2Query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; onViewCreated finishes the setup.
        return inflater.inflate(R.layout.hud_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each gauge starts at zero with a fixed range: temperature 0 to 50 °C, humidity 0 to 100
        // %RH, CO2 0 to 9999 PPM and lux 0 to 84000 Lux. Readings later replace the value, high
        // and low marks.
        temperatureSensor = (SensorView) view.findViewById(R.id.temperature_sensor);
        temperatureSensor.setLabel(getString(R.string.temperature));
        temperatureSensor.setMaxValue(50.0);
        temperatureSensor.setMinValue(0.0);
        temperatureSensor.setValue(0.0);
        temperatureSensor.setUnit("\u00B0C");
        temperatureSensor.setHigh(0.0);
        temperatureSensor.setLow(0.0);

        humiditySensor = (SensorView) view.findViewById(R.id.humidity_sensor);
        humiditySensor.setLabel(getString(R.string.humidity));
        humiditySensor.setMaxValue(100.0);
        humiditySensor.setMinValue(0.0);
        humiditySensor.setValue(0);
        humiditySensor.setUnit("%RH");
        humiditySensor.setHigh(0);
        humiditySensor.setLow(0);

        co2Sensor = (SensorView) view.findViewById(R.id.co2_sensor);
        co2Sensor.setLabel(getString(R.string.co2));
        co2Sensor.setMaxValue(9999.0);
        co2Sensor.setMinValue(0.0);
        co2Sensor.setValue(0);
        co2Sensor.setUnit("PPM");
        co2Sensor.setHigh(0);
        co2Sensor.setLow(0);

        luxSensor = (SensorView) view.findViewById(R.id.lux_sensor);
        luxSensor.setLabel(getString(R.string.lux));
        luxSensor.setMaxValue(84000.0);
        luxSensor.setMinValue(0.0);
        luxSensor.setValue(0);
        luxSensor.setUnit("Lux");
        luxSensor.setHigh(0);
        luxSensor.setLow(0);

        // The clock widgets are filled by the date-time handler.
        clockGauge = (CircularProgressBar) view.findViewById(R.id.clock_gauge);
        clockHourText = (TextView) view.findViewById(R.id.clock_hour_text);
        clockDayText = (TextView) view.findViewById(R.id.clock_day_text);
        clockMinuteText = (TextView) view.findViewById(R.id.clock_minute_text);

        clockDowText = (TextView) view.findViewById(R.id.clock_dow_text);

        clockSyncButton = (Button) view.findViewById(R.id.clock_sync_button);
        clockSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the device clock to the phone's; the next poll shows it.
                sendCommand(dateSetCommand);
            }
        });

        // The whole dashboard stays hidden until the first date-time or instant-sample result
        // makes it visible.
        hudRoot = view.findViewById(R.id.hud_root);
        hudRoot.setVisibility(View.GONE);
    }

    /**
     * Field initializers like this one run when the fragment is constructed, before onViewCreated,
     * even though they appear after it. Frame-status failures are only logged and leave the clock
     * as it was.
     */
    private final GetDatetimeCommand dateTimeQuery = new GetDatetimeCommand(new ResponseListener<DateTime>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.e(TAG, "Error receiving datetime: "+txStatus);
        }

        @Override
        public void onResult(final DateTime dateTime) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception while filling the clock is dropped, and hudRoot's visibility
                    // then stays as it was. Gauge example: second 30 gives 50, and second 59 gives
                    // about 98.3.
                    try {
                        // Seconds scaled to a 0..100 gauge
                        clockGauge.setProgress(dateTime.getSecond() * 1.6666667F);
                        // Two-digit padding: hour 7 shows as 07, and minute 5 as 05.
                        clockHourText.setText(String.format("%02d", dateTime.getHour()));
                        clockMinuteText.setText(String.format("%02d", dateTime.getMinute()));

                        clockDayText.setText(String.format("%02d", dateTime.getDay()));
                        // Matches the Calendar day constants, Sunday 1 through Saturday 7; any
                        // other value leaves the previous weekday text.
                        switch (dateTime.getDayOfWeek()) {
                            case Calendar.MONDAY:
                                clockDowText.setText(getString(R.string.monday_calendar));
                                break;

                            case Calendar.TUESDAY:
                                clockDowText.setText(getString(R.string.tuesday_calendar));
                                break;

                            case Calendar.WEDNESDAY:
                                clockDowText.setText(getString(R.string.wednesday_calendar));
                                break;

                            case Calendar.THURSDAY:
                                clockDowText.setText(getString(R.string.thursday_calendar));
                                break;

                            case Calendar.FRIDAY:
                                clockDowText.setText(getString(R.string.friday_calendar));
                                break;

                            case Calendar.SATURDAY:
                                clockDowText.setText(getString(R.string.saturday_calendar));
                                break;

                            case Calendar.SUNDAY:
                                clockDowText.setText(getString(R.string.sunday_calendar));
                                break;
                        }
                        hudRoot.setVisibility(View.VISIBLE);
                    } catch (Exception ignored){
                    }
                }
            });
        }
    });

    /**
     * The sync result is not shown; only frame-status failures are logged.
     */
    private final SetDatetimeCommand dateSetCommand = new SetDatetimeCommand(new ResponseListener() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.e(TAG, "Error setting datetime: "+txStatus);
        }

        @Override
        public void onResult(Object result) {
        }
    });

    /**
     * Instant sample: fills the temperature, humidity and CO2 gauges and forwards the relay
     * states.
     */
    private final GetInstantSampleCommand sampleQuery = new GetInstantSampleCommand(new ResponseListener<InstantSampleData>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.e(TAG, "Error receiving sample: "+txStatus);
        }

        @Override
        public void onResult(final InstantSampleData sample) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Temperature and humidity share one flag, so they appear or hide
                        // together.
                        if (sample.hasTemperatureHumidity()) {
                            temperatureSensor.setValue(sample.getTemperature());
                            temperatureSensor.setHigh(sample.getTemperatureHigh());
                            temperatureSensor.setLow(sample.getTemperatureLow());

                            humiditySensor.setValue(sample.getHumidity());
                            humiditySensor.setHigh(sample.getHumidityHigh());
                            humiditySensor.setLow(sample.getHumidityLow());

                            temperatureSensor.setVisibility(View.VISIBLE);
                            humiditySensor.setVisibility(View.VISIBLE);
                        } else {
                            temperatureSensor.setVisibility(View.GONE);
                            humiditySensor.setVisibility(View.GONE);
                        }


                        if (sample.hasCo2()) {
                            co2Sensor.setValue(sample.getCo2());
                            co2Sensor.setHigh(sample.getCo2High());
                            co2Sensor.setLow(sample.getCo2Low());

                            co2Sensor.setVisibility(View.VISIBLE);
                        } else {
                            co2Sensor.setVisibility(View.GONE);
                        }

                        // Relay states are broadcast on every sample, whether or not any sensor is
                        // present, under action RELAY_STATE_AVAILABLE with the states in
                        // RELAY_STATE_ARRAY_EXTRA.
                        Intent intent = new Intent();
                        intent.setAction("RELAY_STATE_AVAILABLE");
                        intent.putExtra("RELAY_STATE_ARRAY_EXTRA", sample.getRelayStates());
                        getActivity().sendBroadcast(intent);

                        // Reached only if every step above succeeded; an exception skips it.
                        hudRoot.setVisibility(View.VISIBLE);
                    } catch (Exception ignored){
                    }

                }
            });
        }
    });

    /**
     * The second sample supplies only the lux reading.
     */
    private final GetInstantSample2Command sample2Query = new GetInstantSample2Command(new ResponseListener<SampleReading>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.e(TAG, "Error receiving sample2: "+txStatus);
        }

        @Override
        public void onResult(final SampleReading sample) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A negative lux reading hides the lux gauge. luxHigh and luxLow feed its
                        // high and low marks, and the (int) casts drop any fraction.
                        if (sample.getLux() >= 0) {
                            luxSensor.setValue((int) sample.getLux());
                            luxSensor.setHigh((int) sample.getLuxHigh());
                            luxSensor.setLow((int) sample.getLuxLow());
                            luxSensor.setVisibility(View.VISIBLE);
                        } else {
                            luxSensor.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored){
                    }
                }
            });
        }
    });

    /**
     * The trigger list is forwarded rather than displayed; unlike the other handlers, this
     * runnable has no try block.
     */
    private final GetTriggersCommand triggersQuery = new GetTriggersCommand(new ResponseListener<ArrayList<TriggerFlags>>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.e(TAG, "Error receiving triggers: "+txStatus);
        }

        @Override
        public void onResult(final ArrayList<TriggerFlags> triggers) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("RELAY_TRIGGERS_AVAILABLE");
                    // putParcelableArrayListExtra takes an ArrayList of Parcelable, so the
                    // TriggerFlags list is copied into a new list of that type, keeping its order,
                    // under action RELAY_TRIGGERS_AVAILABLE.
                    intent.putParcelableArrayListExtra("RELAY_TRIGGERS_EXTRA", new ArrayList<Parcelable>(triggers));
                    getActivity().sendBroadcast(intent);
                }
            });
        }
    });
}
