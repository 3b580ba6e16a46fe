/*
 * Shows and edits one relay of a connected device, chosen by the zero-based relayId. On connect it
 * reads the relay's config through three chained commands, each fed the previous reply, and binds
 * the result to the name, switch, id badge and trigger icons; a failed read finishes the activity.
 * The switch and the rename dialog change the bound DeviceConfig in place, then send a set
 * command, then a save command, and then read the relay again. While the fragment is resumed, a
 * broadcast receiver recolours the id badge and trigger icons from live state and trigger arrays
 * indexed by relayId.
 */
package com.mirevio.multi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.multi.base.PollingFragment;
import com.mirevio.multi.custom.InputDialog;
import com.mirevio.multi.device.DeviceConfig;
import com.mirevio.multi.device.GetRelayPart1Command;
import com.mirevio.multi.device.GetRelayPart2Command;
import com.mirevio.multi.device.GetRelayPart3Command;
import com.mirevio.multi.device.ResponseListener;
import com.mirevio.multi.device.SaveRelayCommand;
import com.mirevio.multi.device.SetRelayCommand;
import com.mirevio.multi.device.TriggerFlags;
import com.mirevio.multi.device.TxStatus;

import java.util.ArrayList;

public class RelayItemFragment extends PollingFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = RelayItemFragment.class.getSimpleName();
    /**
     * Restored in onViewCreated from saved state first and then from arguments, else -1; at -1
     * onConnected sends no read.
     */
    private int relayId;
    /**
     * Null until the first successful read binds it; the switch listener and both click handlers
     * return early while it is null.
     */
    private DeviceConfig relay;
    private TextView nameView;
    private SwitchCompat enabledSwitch;
    private TextView relayIdView;
    private Button changeButton;
    private View changeNameView;
    private TextView descriptionView;

    private ImageView timerIcon;
    private ImageView temperatureIcon;
    private ImageView humidityIcon;
    private ImageView co2Icon;
    private ImageView luxIcon;

    /**
     * This one instance serves every read, so setRelayIndex must be called before each send. Part
     * 1's byte reply is passed into part 2, and part 2's reply into part 3, which yields the
     * DeviceConfig.
     */
    private final GetRelayPart1Command relayStateRequest = new GetRelayPart1Command(new ResponseListener<byte[]>() {

        @Override
        public void onFrame(final TxStatus status) {

            // A failed frame at any of the three steps closes the screen by finishing the hosting
            // activity on the UI thread.
            Log.e(TAG, "Error receiving relay: " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onResult(final byte[] response1) {
            // The follow-up command is built fresh with the previous reply, so the chain only
            // moves on after each step succeeds.
            sendCommand(new GetRelayPart2Command(response1, new ResponseListener<byte[]>() {

                @Override
                public void onFrame(final TxStatus status) {

                    Log.e(TAG, "Error receiving relay: " + status);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    });
                }

                @Override
                public void onResult(final byte[] response2) {
                    sendCommand(new GetRelayPart3Command(response2, new ResponseListener<DeviceConfig>() {

                        @Override
                        public void onFrame(final TxStatus status) {

                            Log.e(TAG, "Error receiving relay: " + status);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onResult(final DeviceConfig response) {
                            // Replies arrive off the UI thread, and bindRelay touches views, so it
                            // is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindRelay(response);
                                }
                            });
                        }
                    }));
                }
            }));
        }
    });

    /**
     * First step of the write path, fed by setDevice. A failed frame shows the error and re-reads
     * the relay, so bindRelay replaces the locally changed object with the device's copy. A true
     * reply goes on to save; a false reply shows the error and sends nothing more.
     */
    private final SetRelayCommand relaySetRequest = new SetRelayCommand(new ResponseListener<Boolean>() {

        @Override
        public void onFrame(final TxStatus status) {

            Log.e(TAG, "Error setting relay: " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResultSnackbar(true);
                }
            });
            relayStateRequest.setRelayIndex(relayId);
            sendCommand(relayStateRequest);
        }

        @Override
        public void onResult(final Boolean response) {
            if (response) {
                // The save targets the same relayId as the set, and its own reply triggers the
                // re-read.
                relaySaveRequest.setRelayIndex(relayId);
                sendCommand(relaySaveRequest);
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResultSnackbar(true);
                    }
                });
            }
        }
    });

    /**
     * The second step of the write path. A true reply shows the saved message and a false one the
     * error; either way the relay is re-read, so the screen reflects the stored config.
     */
    private final SaveRelayCommand relaySaveRequest = new SaveRelayCommand(new ResponseListener<Boolean>() {

        @Override
        public void onFrame(final TxStatus status) {
            // A failed frame shows the error but, unlike a reply, sends no re-read.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResultSnackbar(true);
                }
            });
        }

        @Override
        public void onResult(final Boolean response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The argument is isError, so a true reply becomes false and shows the saved
                    // message.
                    showResultSnackbar(!response);
                }
            });
            relayStateRequest.setRelayIndex(relayId);
            sendCommand(relayStateRequest);
        }
    });

    /**
     * Only recolours the views. Whether an icon is visible at all comes from updateTriggerIcons
     * and the bound config.
     */
    private final BroadcastReceiver relayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equals("RELAY_STATE_AVAILABLE")) {
                final boolean[] states = intent.getBooleanArrayExtra("RELAY_STATE_ARRAY_EXTRA");
                // The state array is indexed by relayId. An on relay gets the accent circle behind
                // its id, an off relay the primary one.
                if (states[relayId]) {
                    relayIdView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_accent));
                } else {
                    relayIdView.setBackground(ContextCompat.getDrawable(getActivity(),
                            R.drawable.circle_primary));
                }
            } else if (action.equals("RELAY_TRIGGERS_AVAILABLE")) {
                // Each of the five flags of the entry at relayId picks the dark accent colour when
                // true and the primary colour when false.
                final ArrayList<TriggerFlags> triggers = intent.getParcelableArrayListExtra("RELAY_TRIGGERS_EXTRA");
                if (triggers.get(relayId).getTimer()) {
                    timerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccentDark));
                } else {
                    timerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                }
                if (triggers.get(relayId).getTemperature()) {
                    temperatureIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorAccentDark));
                } else {
                    temperatureIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorPrimary));
                }
                if (triggers.get(relayId).getHumidity()) {
                    humidityIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorAccentDark));
                } else {
                    humidityIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorPrimary));
                }
                if (triggers.get(relayId).getCo2()) {
                    co2Icon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorAccentDark));
                } else {
                    co2Icon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorPrimary));
                }
                if (triggers.get(relayId).getLux()) {
                    luxIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorAccentDark));
                } else {
                    luxIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                            R.color.colorPrimary));
                }
            }
        }
    };
    /**
     * Called on the UI thread with the final read result. A null config is stored but leaves every
     * view as it was.
     */
    private void bindRelay(final DeviceConfig relay) {
        this.relay = relay;
        if (this.relay != null) {
            this.nameView.setText(this.relay.getLabel());
            // The listener is detached around setChecked. Otherwise the programmatic change would
            // call onCheckedChanged and send a set, whose save re-reads and binds again, repeating
            // the cycle.
            this.enabledSwitch.setOnCheckedChangeListener(null);
            this.enabledSwitch.setChecked(this.relay.isActive());
            this.enabledSwitch.setOnCheckedChangeListener(this);
            this.updateTriggerIcons();
            // The relay id is shown one-based, so id 0 displays "1". This replaces the
            // relayId-based text set in onViewCreated.
            this.relayIdView.setText(Integer.toString(relay.getRelayId() + 1));
        }
    }

    private void showResultSnackbar(boolean isError) {
        // The message is anchored to the activity's root_layout. isError picks the error string,
        // and false picks the saved string.
        Snackbar.make(getActivity().findViewById(R.id.root_layout), getString(isError ? R.string.error : R.string.saved), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Expects relay to be non-null. When the relay is active, each icon is visible only when both
     * of its conditions hold. An inactive relay hides every icon and shows the disabled text.
     */
    private void updateTriggerIcons() {

        if (this.relay.isActive()) {
            // The timer icon depends on the enabled flag alone, with no availability check as the
            // four sensors have.
            if (this.relay.isTimerEnabled()) {
                timerIcon.setVisibility(View.VISIBLE);
            } else {
                timerIcon.setVisibility(View.GONE);
            }
            if (this.relay.isTemperatureAvailable() && this.relay.isTemperatureEnabled()) {
                temperatureIcon.setVisibility(View.VISIBLE);
            } else {
                temperatureIcon.setVisibility(View.GONE);
            }
            if (this.relay.isHumidityAvailable() && this.relay.isHumidityEnabled()) {
                humidityIcon.setVisibility(View.VISIBLE);
            } else {
                humidityIcon.setVisibility(View.GONE);
            }
            if (this.relay.isCo2Available() && this.relay.isCo2Enabled()) {
                co2Icon.setVisibility(View.VISIBLE);
            } else {
                co2Icon.setVisibility(View.GONE);
            }
            if (this.relay.isLuxAvailable() && this.relay.isLuxEnabled()) {
                luxIcon.setVisibility(View.VISIBLE);
            } else {
                luxIcon.setVisibility(View.GONE);
            }
            descriptionView.setVisibility(View.GONE);
        } else {
            timerIcon.setVisibility(View.GONE);
            temperatureIcon.setVisibility(View.GONE);
            humidityIcon.setVisibility(View.GONE);
            co2Icon.setVisibility(View.GONE);
            luxIcon.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(getString(R.string.disabled));
        }
    }

    /**
     * The same two action strings that relayReceiver compares against.
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("RELAY_STATE_AVAILABLE");
        intentFilter.addAction("RELAY_TRIGGERS_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onConnected() {
        // With relayId at -1 nothing is read, so relay stays null and the controls stay inert.
        if (relayId >= 0) {
            relayStateRequest.setRelayIndex(relayId);
            sendCommand(relayStateRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // relay settings screen
            case 36:
                // Code 36 is the one the change button passes to startActivityForResult. A
                // cancelled settings screen closes this screen too, and other results keep it open
                // without a re-read.
                if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The bound relay is changed in place and then sent. Before the first read has set relay
        // there is nothing to send, and the read sets the switch to what the device holds.
        if (relay == null) {
            return;
        }
        // The in-place change is what the set sends. If the set frame fails, its re-read restores
        // the switch to the device's value.
        relay.setActive(isChecked);
        relaySetRequest.setDevice(relay);
        sendCommand(relaySetRequest);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.relay_item, container, false);
    }

    @Override
    public void onPause() {
        // Unregistered before super, pairing with the register in onResume, so broadcasts reach
        // the views only while the fragment is resumed.
        getActivity().unregisterReceiver(relayReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(relayReceiver, createIntentFilter());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onViewCreated reads first, so a recreated fragment keeps its relay ahead
        // of the original arguments.
        outState.putInt("RelayId", relayId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descriptionView = (TextView) view.findViewById(R.id.relay_item_description);
        enabledSwitch = (SwitchCompat) view.findViewById(R.id.relay_item_enabled);
        // Attached before any relay is bound; onCheckedChanged ignores events until the first read
        // sets relay.
        enabledSwitch.setOnCheckedChangeListener(this);
        changeButton = (Button) view.findViewById(R.id.relay_item_change_button);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RelaySettingsActivity.class);
                // The settings screen gets the relay's own id, not relayId, so it waits for a bound
                // relay.
                if (relay == null) {
                    return;
                }
                // Uses the id from the device's config, which bindRelay also uses for the badge,
                // rather than the fragment's index.
                intent.putExtra("Settings.RelayId", relay.getRelayId());
                startActivityForResult(intent, 36);
            }
        });
        nameView = (TextView) view.findViewById(R.id.relay_item_name);
        changeNameView = view.findViewById(R.id.relay_change_name);
        changeNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new label goes through the same set-then-save path as the switch, once a
                // relay is bound.
                if (relay == null) {
                    return;
                }
                // The dialog is pre-filled with the current label, and its callback runs only when
                // the user enters a value.
                InputDialog.show(getActivity(), getView(), R.style.AccentDialogTheme,
                        getString(R.string.change_relay_name), relay.getLabel(),
                        getString(R.string.relay_name),
                        new InputDialog.InputCallback() {
                    @Override
                    public void onInput(final String value) {
                        // The label is written into the shared relay object before the set is
                        // sent. A later read replaces that object wholesale.
                        relay.setLabel(value);
                        relaySetRequest.setDevice(relay);
                        sendCommand(relaySetRequest);
                    }
                }, 7);
            }
        });
        timerIcon = (ImageView) view.findViewById(R.id.timer_enabled_icon);
        // Each icon starts hidden, and only updateTriggerIcons shows them, once a config is bound.
        timerIcon.setVisibility(View.GONE);
        temperatureIcon = (ImageView) view.findViewById(R.id.temperature_enabled_icon);
        temperatureIcon.setVisibility(View.GONE);
        humidityIcon = (ImageView) view.findViewById(R.id.humidity_enabled_icon);
        humidityIcon.setVisibility(View.GONE);
        co2Icon = (ImageView) view.findViewById(R.id.co2_enabled_icon);
        co2Icon.setVisibility(View.GONE);
        luxIcon = (ImageView) view.findViewById(R.id.lux_enabled_icon);
        luxIcon.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);

        // Saved state takes priority so a recreated fragment reuses its own index. Without saved
        // state or arguments the index is -1.
        if (savedInstanceState != null) {
            relayId = savedInstanceState.getInt("RelayId");
        } else if (getArguments() != null) {
            relayId = getArguments().getInt("RelayId");
        } else {
            relayId = -1;
        }
        relayIdView = (TextView) view.findViewById(R.id.relay_id);
        // Displayed one-based as a placeholder until bindRelay rewrites it. For example, relayId 2
        // shows "3", and -1 shows "0".
        relayIdView.setText(Integer.toString(relayId + 1));
    }
}
