/*
 * Shows and edits the settings of one relay, chosen by an intent extra, on a device reached
 * through the service that BaseSppActivity binds. Once the service is bound, or on resume while
 * connected, a chain of three commands reads the relay and produces a DeviceConfig. That config is
 * stored in relaySettings and rendered by applyRelaySettings. Every row handler edits that one
 * shared object in place and then re-renders the whole screen, so nothing reaches the device until
 * the save menu item sends SetRelayCommand, then SaveRelayCommand, and then reads the relay back.
 * A progress dialog covers each read and save, and a failed read or a lost link finishes the
 * activity.
 */
package com.mirevio.multi;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TimePicker;

import com.mirevio.multi.base.BaseSppActivity;
import com.mirevio.multi.base.TimeUtils;
import com.mirevio.multi.custom.InputDialog;
import com.mirevio.multi.custom.MultiSelectToggleGroup;
import com.mirevio.multi.custom.SettingHeaderView;
import com.mirevio.multi.custom.StandardSettingView;
import com.mirevio.multi.custom.ToggleGroup;
import com.mirevio.multi.custom.ValueFormat;
import com.mirevio.multi.device.GetRelayPart1Command;
import com.mirevio.multi.device.GetRelayPart2Command;
import com.mirevio.multi.device.GetRelayPart3Command;
import com.mirevio.multi.device.ResponseListener;
import com.mirevio.multi.device.SaveRelayCommand;
import com.mirevio.multi.device.SetRelayCommand;
import com.mirevio.multi.device.SwitchState;
import com.mirevio.multi.device.DeviceConfig;
import com.mirevio.multi.device.RelayLogic;
import com.mirevio.multi.device.TxStatus;

import java.util.HashSet;
import java.util.Set;

/**
 * Everything after onCreate is driven by callbacks. The three command fields below answer device
 * replies, the row listeners answer user edits, and both paths end in applyRelaySettings, which
 * redraws every row from the shared config.
 */
public class RelaySettingsActivity extends BaseSppActivity
{
	public static final String TAG = RelaySettingsActivity.class.getSimpleName();
	private StandardSettingView timerHourEnabledView;
	private StandardSettingView timerHourFromView;
	private StandardSettingView timerHourToView;
	private StandardSettingView timerIntervalOnView;
	private StandardSettingView timerIntervalOffView;
	private StandardSettingView temperatureEnabledView;
	private StandardSettingView temperatureActionView;
	private StandardSettingView temperatureThresholdView;
	private StandardSettingView temperatureHysteresisView;
	private StandardSettingView temperatureWaitView;
	private StandardSettingView humidityEnabledView;
	private StandardSettingView humidityActionView;
	private StandardSettingView humidityThresholdView;
	private StandardSettingView humidityHysteresisView;
	private StandardSettingView humidityWaitView;
	private StandardSettingView co2EnabledView;
	private StandardSettingView co2ActionView;
	private StandardSettingView co2ThresholdView;
	private StandardSettingView co2HysteresisView;
	private StandardSettingView co2WaitView;
	private StandardSettingView luxEnabledView;
	private StandardSettingView luxActionView;
	private StandardSettingView luxThresholdView;
	private StandardSettingView luxHysteresisView;
	private StandardSettingView luxWaitView;
	private StandardSettingView timerIntervalEnabledView;
	private StandardSettingView invertView;
	private StandardSettingView logicView;
	/**
	 * Non-null only while a dialog is showing. showProgressDialog and dismissProgressDialog are
	 * the only methods that write it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Index of the relay being edited. It is read once from the intent in onCreate and set on each
	 * read and save command just before that command is sent.
	 */
	private int relayId;
	/**
	 * The single DeviceConfig shared by the read chain, every edit handler and the save command.
	 * Each completed read replaces it, so a read that arrives after the user has edited rows
	 * discards those edits.
	 */
	private DeviceConfig relaySettings;
	private SettingHeaderView timerHeaderView;
	private SettingHeaderView temperatureHeaderView;
	private SettingHeaderView humidityHeaderView;
	private SettingHeaderView co2HeaderView;
	private SettingHeaderView luxHeaderView;
	private SettingHeaderView otherHeaderView;
	/**
	 * Seven toggle positions, mapped to bits 0 to 6 of the config's day mask.
	 */
	private MultiSelectToggleGroup timerDaysView;
	private StandardSettingView timerEnabledView;

	/**
	 * Reads the relay through three chained commands. The bytes returned by the first are passed
	 * to the second command's constructor, the second's bytes go to the third, and only the third
	 * yields a DeviceConfig. A failure at any stage ends the activity, and only the final success
	 * touches relaySettings.
	 */
	private final GetRelayPart1Command readRequest = new GetRelayPart1Command(new ResponseListener<byte[]>()
	{
		@Override
		public void onFrame(TxStatus status)
		{
			// A failed read leaves no config to show, so the activity closes. It still reports
			// RESULT_OK, the same code as a normal back navigation, while onDisconnected is the
			// only path that reports RESULT_CANCELED.
			Log.e(TAG, "Error receiving relay: " + status);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		@Override
		public void onResult(byte[] data)
		{
			// Each stage is sent only from inside the previous stage's success callback. The
			// stages therefore never overlap, and an error in one stage stops the rest.
			sendCommand(new GetRelayPart2Command(data, new ResponseListener<byte[]>()
			{
				@Override
				public void onFrame(TxStatus status)
				{
					// Handled the same way as a first-stage failure: log, then finish on the main
					// thread.
					Log.e(TAG, "Error receiving relay: " + status);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							setResult(RESULT_OK);
							finish();
						}
					});
				}

				@Override
				public void onResult(byte[] data)
				{
					// The third stage is typed on DeviceConfig, so it is the step that turns the
					// collected bytes into the config object.
					sendCommand(new GetRelayPart3Command(data, new ResponseListener<DeviceConfig>()
					{
						@Override
						public void onFrame(TxStatus status)
						{
							Log.e(TAG, "Error receiving relay: " + status);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									setResult(RESULT_OK);
									finish();
								}
							});
						}

						@Override
						public void onResult(DeviceConfig config)
						{
							// The field is stored before the post to the UI thread. The posted
							// runnable reads the field rather than the parameter, so it renders
							// whatever config the field holds when it runs.
							relaySettings = config;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Rendering touches views, so it is posted with runOnUiThread
									// instead of being called directly from the reply callback.
									applyRelaySettings(relaySettings);
									// Closes the dialog opened by onCreate, onResume or a save. If
									// showSaveResult has already dismissed it, the field is null
									// and this call does nothing.
									dismissProgressDialog();
								}
							});
						}
					}));
				}
			}));
		}
	});

	/**
	 * First step of saving: sends the edited config. A true reply goes on to saveRequest, while
	 * false shows the error snackbar. A transport failure also shows the error and reads the relay
	 * again, so the rows fall back to what the device holds.
	 */
	private final SetRelayCommand setRequest = new SetRelayCommand(new ResponseListener<Boolean>()
	{
		@Override
		public void onFrame(TxStatus status)
		{
			Log.e(TAG, "Error setting relay: " + status);
			// The same readRequest instance is reused for every read, and each send is preceded by
			// setRelayIndex(relayId).
			readRequest.setRelayIndex(relayId);
			sendCommand(readRequest);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The error is reported at once. The read sent above later restores the rows
					// from the device, and that read's success calls dismissProgressDialog, which
					// by then finds no dialog open.
					showSaveResult(true);
				}
			});
		}

		@Override
		public void onResult(Boolean value)
		{
			// The Boolean reply is unboxed here, so this listener relies on getting a non-null
			// value.
			if (value)
			{
				// saveRequest is declared below this field. Reading it here is allowed because
				// the callback only runs after all field initializers have completed.
				saveRequest.setRelayIndex(relayId);
				sendCommand(saveRequest);
			}
			else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A refused set shows the error text but, unlike the transport failure
						// above, sends no read. The user's unsaved edits stay on screen and can be
						// saved again.
						showSaveResult(true);
					}
				});
			}
		}
	});

	/**
	 * Second step of saving, sent only after the device accepted SetRelayCommand. A true reply
	 * shows the saved snackbar and a false one the error, and either reads the relay back, so the
	 * screen matches the stored config. A transport failure shows the error text.
	 */
	private final SaveRelayCommand saveRequest = new SaveRelayCommand(new ResponseListener<Boolean>()
	{
		// A failed save writes no log line, unlike failed sets and reads.
		@Override
		public void onFrame(TxStatus status)
		{
			// A transport failure at this step reports the error without reading back, so the
			// screen keeps the edited values that the set step already sent to the device.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showSaveResult(true);
				}
			});
		}

		@Override
		public void onResult(Boolean saved)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// showSaveResult takes an error flag, hence the negation. A saved value of
					// true shows the saved text, and false shows the error text.
					showSaveResult(!saved);
				}
			});
			// Sent after the snackbar is posted. The read's own success callback then re-renders
			// the rows and closes any dialog still open.
			readRequest.setRelayIndex(relayId);
			sendCommand(readRequest);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_relay_settings);
		// The relay index comes from the launching intent. -1 is the default when the extra is
		// missing, and the check below treats it as no relay.
		relayId = getIntent().getIntExtra("Settings.RelayId", -1);
		if (relayId < 0)
		{
			finish();
			// The return is needed because finish only schedules the close. Without it, the rest
			// of onCreate would wire up the rows and bind the service for an invalid relay.
			return;
		}
		// relaySettings stays null until the first read completes, and the click handlers below
		// dereference it. The progress dialog opened here remains until dismissProgressDialog
		// closes it.
		showProgressDialog();

		//Configure toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.relay_settings_toolbar);
		setSupportActionBar(toolbar);
		// The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The timer header and its rows are never hidden by applyRelaySettings, unlike the four
		// sensor sections.
		timerHeaderView = (SettingHeaderView) findViewById(R.id.timer_settings_header);
		timerHeaderView.setHeaderText(R.string.timer);
		timerHeaderView.setHeaderIcon(R.drawable.ic_alarm_white_24dp);

		timerDaysView = (MultiSelectToggleGroup) findViewById(R.id.timer_day_setting);
		// Changes only the in-memory day mask and does not re-render. Positions 7 and above are
		// ignored, and so is any toggle made before the first read sets relaySettings. Example:
		// with days 0x01, checking position 2 ORs in 0x04 to give 0x05. Unchecking it later ANDs
		// with (~0x04 & 0xFF) = 0xFB, which clears bit 2 and also drops any bits above bit 7.
		timerDaysView.setOnCheckedChangeListener(new ToggleGroup.CheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(int position, boolean checked)
			{
				if (position < 7 && relaySettings != null)
				{
					if (checked)
					{
						relaySettings.setDays(relaySettings.getDays() | (1 << position));
					}
					else
					{
						relaySettings.setDays(relaySettings.getDays() & (~(1 << position) & 0xFF));
					}
				}
			}
		});

		timerEnabledView = (StandardSettingView) findViewById(R.id.timer_enabled_setting);
		// Every row starts with the waiting text until applyRelaySettings replaces it with real
		// values after the first read.
		timerEnabledView.setPrimaryText(R.string.waiting);
		timerEnabledView.setSecondaryText(R.string.timer_enable_sub);
		timerEnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the flag in the shared config and then re-renders, so the dependent timer
				// rows follow the new state. The switch is also set directly here, and
				// applyRelaySettings sets it again to the same value.
				relaySettings.setTimerEnabled(!relaySettings.isTimerEnabled());
				timerEnabledView.setSwitchChecked(relaySettings.isTimerEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		timerHourEnabledView = (StandardSettingView) findViewById(R.id.timer_hour_enabled_setting);
		timerHourEnabledView.setPrimaryText(R.string.waiting);
		timerHourEnabledView.setSecondaryText(R.string.timer_hour_enabled_sub);
		timerHourEnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every switch handler follows this pattern: flip one flag in relaySettings and
				// re-render the whole screen, which enables or disables the rows that depend on
				// that flag. Nothing is sent to the device until the save action.
				relaySettings.setHourEnabled(!relaySettings.isHourEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		timerHourFromView = (StandardSettingView) findViewById(R.id.timer_hour_from);
		timerHourFromView.setPrimaryText(R.string.waiting);
		timerHourFromView.setSecondaryText(R.string.timer_hour_from_sub);
		// This is a value row, so its switch is hidden and a click on the row itself opens the
		// picker.
		timerHourFromView.setSwitchVisibility(View.GONE);
		timerHourFromView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens at the stored hourFrom split into hours and minutes, and the final true
				// makes the picker 24-hour. The chosen time is stored back through
				// TimeUtils.toMinutesOfDay.
				new TimePickerDialog(RelaySettingsActivity.this, R.style.AccentDialogTheme, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						relaySettings.setHourFrom(TimeUtils.toMinutesOfDay(hourOfDay, minute));
						applyRelaySettings(relaySettings);
					}
				}, TimeUtils.getHoursFromMinutes(relaySettings.getHourFrom()), TimeUtils.getMinutesOfHour(relaySettings.getHourFrom()), true).show();
			}
		});

		timerHourToView = (StandardSettingView) findViewById(R.id.timer_hour_to);
		timerHourToView.setPrimaryText(R.string.waiting);
		timerHourToView.setSecondaryText(R.string.timer_hour_to_sub);
		timerHourToView.setSwitchVisibility(View.GONE);
		timerHourToView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same as the "from" picker, but it edits hourTo and uses the primary dialog
				// theme.
				new TimePickerDialog(RelaySettingsActivity.this, R.style.PrimaryDialogTheme, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						relaySettings.setHourTo(TimeUtils.toMinutesOfDay(hourOfDay, minute));
						applyRelaySettings(relaySettings);
					}
				}, TimeUtils.getHoursFromMinutes(relaySettings.getHourTo()), TimeUtils.getMinutesOfHour(relaySettings.getHourTo()), true).show();
			}
		});

		timerIntervalEnabledView = (StandardSettingView) findViewById(R.id.timer_interval_enabled_setting);
		timerIntervalEnabledView.setPrimaryText(R.string.waiting);
		timerIntervalEnabledView.setSecondaryText(R.string.timer_interval_enabled_sub);
		timerIntervalEnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setIntervalEnabled(!relaySettings.isIntervalEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		timerIntervalOnView = (StandardSettingView) findViewById(R.id.timer_interval_on);
		timerIntervalOnView.setPrimaryText(R.string.waiting);
		timerIntervalOnView.setSecondaryText(R.string.timer_interval_on_sub);
		timerIntervalOnView.setSwitchVisibility(View.GONE);
		timerIntervalOnView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Edits intervalOn, which applyRelaySettings shows through
				// TimeUtils.formatMinutes.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setIntervalOn(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getIntervalOn());
			}
		});

		timerIntervalOffView = (StandardSettingView) findViewById(R.id.timer_interval_off);
		timerIntervalOffView.setPrimaryText(R.string.waiting);
		timerIntervalOffView.setSecondaryText(R.string.timer_interval_off_sub);
		timerIntervalOffView.setSwitchVisibility(View.GONE);
		timerIntervalOffView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same as the interval-on row, but it edits intervalOff.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setIntervalOff(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getIntervalOff());
			}
		});

		// From here on, each sensor section repeats the same five rows: an enable switch, then
		// action, threshold, hysteresis and wait.
		temperatureHeaderView = (SettingHeaderView) findViewById(R.id.temperature_settings_header);
		temperatureHeaderView.setHeaderText(R.string.temperature);
		temperatureHeaderView.setHeaderIcon(R.drawable.ic_temperature_white_24dp);

		temperatureEnabledView = (StandardSettingView) findViewById(R.id.temperature_enabled);
		temperatureEnabledView.setPrimaryText(R.string.waiting);
		temperatureEnabledView.setSecondaryText(R.string.temperature_enable_sub);
		temperatureEnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setTemperatureEnabled(!relaySettings.isTemperatureEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		temperatureActionView = (StandardSettingView) findViewById(R.id.temperature_action);
		temperatureActionView.setPrimaryText(R.string.waiting);
		temperatureActionView.setSecondaryText(R.string.temperature_action_sub);
		temperatureActionView.setSwitchVisibility(View.GONE);
		temperatureActionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker lists R.array.relay_actions with the current state's value
				// preselected, and fromValue turns the picked position back into a SwitchState.
				// The array order therefore has to follow the SwitchState values.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.OptionPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setTemperatureAction(SwitchState.fromValue(value));
						applyRelaySettings(relaySettings);
					}
				}, R.array.relay_actions, relaySettings.getTemperatureAction().getValue());
			}
		});

		temperatureThresholdView = (StandardSettingView) findViewById(R.id.temperature_threshold);
		temperatureThresholdView.setPrimaryText(R.string.waiting);
		temperatureThresholdView.setSecondaryText(R.string.temperature_threshold_sub);
		temperatureThresholdView.setSwitchVisibility(View.GONE);
		temperatureThresholdView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The double picker receives the current threshold followed by 50.0 and 0.0. Each
				// numeric row passes such a pair, larger number first, for example 10.0 and 0.2
				// for temperature hysteresis and 5000 and 50 for the CO2 threshold.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.DoublePickerListener()
				{
					@Override
					public void onPicked(double value)
					{
						relaySettings.setTemperatureThreshold(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getTemperatureThreshold(), 50.0, 0.0);
			}
		});

		temperatureHysteresisView = (StandardSettingView) findViewById(R.id.temperature_hysteresis);
		temperatureHysteresisView.setPrimaryText(R.string.waiting);
		temperatureHysteresisView.setSecondaryText(R.string.temperature_hysteresis_sub);
		temperatureHysteresisView.setSwitchVisibility(View.GONE);
		temperatureHysteresisView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.DoublePickerListener()
				{
					@Override
					public void onPicked(double value)
					{
						relaySettings.setTemperatureHysteresis(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getTemperatureHysteresis(), 10.0, 0.2);
			}
		});

		temperatureWaitView = (StandardSettingView) findViewById(R.id.temperature_wait);
		temperatureWaitView.setPrimaryText(R.string.waiting);
		temperatureWaitView.setSecondaryText(R.string.temperature_wait_sub);
		// Unlike its sibling rows, this row keeps its switch. A click on the row edits the wait,
		// while the switch toggles temperatureWaitEnabled.
		temperatureWaitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Wait values are edited as plain ints and displayed through
				// TimeUtils.formatMinutes, like the interval rows.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setTemperatureWait(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getTemperatureWait());
			}
		});
		// applyRelaySettings greys this row's text when temperatureWaitEnabled is off, but only while the
		// temperature section is enabled.
		temperatureWaitView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setTemperatureWaitEnabled(!relaySettings.isTemperatureWaitEnabled());
				applyRelaySettings(relaySettings);
			}
		});


		humidityHeaderView = (SettingHeaderView) findViewById(R.id.humidity_settings_header);
		humidityHeaderView.setHeaderText(R.string.humidity);
		humidityHeaderView.setHeaderIcon(R.drawable.ic_humidity_white_24dp);

		humidityEnabledView = (StandardSettingView) findViewById(R.id.humidity_enabled);
		humidityEnabledView.setPrimaryText(R.string.waiting);
		humidityEnabledView.setSecondaryText(R.string.humidity_enable_sub);
		humidityEnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setHumidityEnabled(!relaySettings.isHumidityEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		humidityActionView = (StandardSettingView) findViewById(R.id.humidity_action);
		humidityActionView.setPrimaryText(R.string.waiting);
		humidityActionView.setSecondaryText(R.string.humidity_action_sub);
		humidityActionView.setSwitchVisibility(View.GONE);
		humidityActionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.OptionPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setHumidityAction(SwitchState.fromValue(value));
						applyRelaySettings(relaySettings);
					}
				}, R.array.relay_actions, relaySettings.getHumidityAction().getValue());
			}
		});

		humidityThresholdView = (StandardSettingView) findViewById(R.id.humidity_threshold);
		humidityThresholdView.setPrimaryText(R.string.waiting);
		humidityThresholdView.setSecondaryText(R.string.humidity_threshold_sub);
		humidityThresholdView.setSwitchVisibility(View.GONE);
		humidityThresholdView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The humidity threshold uses the int range picker with the pair 100 and 0, so it
				// is stored and shown without decimals, unlike the temperature threshold.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntRangePickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setHumidityThreshold(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getHumidityThreshold(), 100, 0);
			}
		});

		humidityHysteresisView = (StandardSettingView) findViewById(R.id.humidity_hysteresis);
		humidityHysteresisView.setPrimaryText(R.string.waiting);
		humidityHysteresisView.setSecondaryText(R.string.humidity_hysteresis_sub);
		humidityHysteresisView.setSwitchVisibility(View.GONE);
		humidityHysteresisView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Humidity hysteresis stays a double, with the pair 10.0 and 0.5.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.DoublePickerListener()
				{
					@Override
					public void onPicked(double value)
					{
						relaySettings.setHumidityHysteresis(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getHumidityHysteresis(), 10.0, 0.5);
			}
		});

		humidityWaitView = (StandardSettingView) findViewById(R.id.humidity_wait);
		humidityWaitView.setPrimaryText(R.string.waiting);
		humidityWaitView.setSecondaryText(R.string.humidity_wait_sub);
		// Row click edits humidityWait, and the switch toggles humidityWaitEnabled, mirroring the
		// temperature wait row.
		humidityWaitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setHumidityWait(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getHumidityWait());
			}
		});
		humidityWaitView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setHumidityWaitEnabled(!relaySettings.isHumidityWaitEnabled());
				applyRelaySettings(relaySettings);
			}
		});


		co2HeaderView = (SettingHeaderView) findViewById(R.id.co2_settings_header);
		co2HeaderView.setHeaderText(R.string.co2);
		co2HeaderView.setHeaderIcon(R.drawable.ic_co2_24dp);

		co2EnabledView = (StandardSettingView) findViewById(R.id.co2_enabled);
		co2EnabledView.setPrimaryText(R.string.waiting);
		co2EnabledView.setSecondaryText(R.string.co2_enable_sub);
		co2EnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setCo2Enabled(!relaySettings.isCo2Enabled());
				applyRelaySettings(relaySettings);
			}
		});

		co2ActionView = (StandardSettingView) findViewById(R.id.co2_action);
		co2ActionView.setPrimaryText(R.string.waiting);
		co2ActionView.setSecondaryText(R.string.co2_action_sub);
		co2ActionView.setSwitchVisibility(View.GONE);
		co2ActionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.OptionPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setCo2Action(SwitchState.fromValue(value));
						applyRelaySettings(relaySettings);
					}
				}, R.array.relay_actions, relaySettings.getCo2Action().getValue());
			}
		});

		co2ThresholdView = (StandardSettingView) findViewById(R.id.co2_threshold);
		co2ThresholdView.setPrimaryText(R.string.waiting);
		co2ThresholdView.setSecondaryText(R.string.co2_threshold_sub);
		co2ThresholdView.setSwitchVisibility(View.GONE);
		co2ThresholdView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The CO2 and lux thresholds use ThresholdPickerListener, while their hysteresis
				// rows use the int range picker.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.ThresholdPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setCo2Threshold(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getCo2Threshold(), 5000, 50);
			}
		});

		co2HysteresisView = (StandardSettingView) findViewById(R.id.co2_hysteresis);
		co2HysteresisView.setPrimaryText(R.string.waiting);
		co2HysteresisView.setSecondaryText(R.string.co2_hysteresis_sub);
		co2HysteresisView.setSwitchVisibility(View.GONE);
		co2HysteresisView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntRangePickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setCo2Hysteresis(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getCo2Hysteresis(), 200, 5);
			}
		});

		co2WaitView = (StandardSettingView) findViewById(R.id.co2_wait);
		co2WaitView.setPrimaryText(R.string.waiting);
		co2WaitView.setSecondaryText(R.string.co2_wait_sub);
		// Row click edits co2Wait, and the switch toggles co2WaitEnabled, mirroring the temperature
		// wait row.
		co2WaitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setCo2Wait(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getCo2Wait());
			}
		});
		co2WaitView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setCo2WaitEnabled(!relaySettings.isCo2WaitEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		// The lux section has the same rows as the others, but its wait row has no switch and no
		// wait-enabled flag.
		luxHeaderView = (SettingHeaderView) findViewById(R.id.lux_settings_header);
		luxHeaderView.setHeaderText(R.string.lux);
		luxHeaderView.setHeaderIcon(R.drawable.ic_wb_sunny_black_24dp);

		luxEnabledView = (StandardSettingView) findViewById(R.id.lux_enabled);
		luxEnabledView.setPrimaryText(R.string.waiting);
		luxEnabledView.setSecondaryText(R.string.lux_enable_sub);
		luxEnabledView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setLuxEnabled(!relaySettings.isLuxEnabled());
				applyRelaySettings(relaySettings);
			}
		});

		luxActionView = (StandardSettingView) findViewById(R.id.lux_action);
		luxActionView.setPrimaryText(R.string.waiting);
		luxActionView.setSecondaryText(R.string.lux_action_sub);
		luxActionView.setSwitchVisibility(View.GONE);
		luxActionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.OptionPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setLuxAction(SwitchState.fromValue(value));
						applyRelaySettings(relaySettings);
					}
				}, R.array.relay_actions, relaySettings.getLuxAction().getValue());
			}
		});

		luxThresholdView = (StandardSettingView) findViewById(R.id.lux_threshold);
		luxThresholdView.setPrimaryText(R.string.waiting);
		luxThresholdView.setSecondaryText(R.string.lux_threshold_sub);
		luxThresholdView.setSwitchVisibility(View.GONE);
		luxThresholdView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The lux threshold pair is 84000 and 50, the largest range on this screen.
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.ThresholdPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setLuxThreshold(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getLuxThreshold(), 84000, 50);
			}
		});

		luxHysteresisView = (StandardSettingView) findViewById(R.id.lux_hysteresis);
		luxHysteresisView.setPrimaryText(R.string.waiting);
		luxHysteresisView.setSecondaryText(R.string.lux_hysteresis_sub);
		luxHysteresisView.setSwitchVisibility(View.GONE);
		luxHysteresisView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntRangePickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setLuxHysteresis(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getLuxHysteresis(), 2000, 5);
			}
		});

		// Unlike the other wait rows, this one hides its switch. luxEnabled is toggled by
		// luxEnabledView instead.
		luxWaitView = (StandardSettingView) findViewById(R.id.lux_wait);
		luxWaitView.setPrimaryText(R.string.waiting);
		luxWaitView.setSecondaryText(R.string.lux_wait_sub);
		luxWaitView.setSwitchVisibility(View.GONE);
		luxWaitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.IntPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						relaySettings.setLuxWait(value);
						applyRelaySettings(relaySettings);
					}
				}, relaySettings.getLuxWait());
			}
		});

		// The others header gets text but no icon.
		otherHeaderView = (SettingHeaderView) findViewById(R.id.other_settings_header);
		otherHeaderView.setHeaderText(R.string.others);

		invertView = (StandardSettingView) findViewById(R.id.invert);
		invertView.setPrimaryText(R.string.invert);
		invertView.setSecondaryText(R.string.invert_sub);
		// The invert row keeps its switch and is never hidden or disabled by applyRelaySettings,
		// whatever sensors the device reports.
		invertView.setSwitchOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				relaySettings.setOutputInverted(!relaySettings.isOutputInverted());
				applyRelaySettings(relaySettings);
			}
		});

		logicView = (StandardSettingView) findViewById(R.id.logic);
		// The logic row gets no text here. Its primary and secondary texts come only from
		// applyRelaySettings.
		logicView.setSwitchVisibility(View.GONE);
		logicView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputDialog.show(RelaySettingsActivity.this, R.style.AccentDialogTheme, new InputDialog.OptionPickerListener()
				{
					@Override
					public void onPicked(int value)
					{
						// fromCode turns the picked position back into a RelayLogic, and getCode
						// preselects the current mode, so R.array.relay_logics must list the modes
						// in code order.
						relaySettings.setLogicMode(RelayLogic.fromCode(value));
						applyRelaySettings(relaySettings);
					}
				}, R.array.relay_logics, relaySettings.getLogicMode().getCode());
			}
		});

		stopOnDestroy = false;
		// Binding comes last, after every row and listener exists, because onServiceBound sends
		// the first read and its result is rendered into these views.
		bindSppService();
	}

	/**
	 * Pushes a DeviceConfig into every row and runs again after every edit. Each sensor section is
	 * hidden when its sensor is not available (isTemperatureAvailable and the like). Nothing here
	 * sets a section VISIBLE again, so once hidden it stays hidden for the life of the activity.
	 * Within a shown section, its enable switch enables or disables the dependent rows, and the
	 * row values are refreshed either way.
	 */
	private void applyRelaySettings(DeviceConfig config)
	{
		// Collects the day positions whose bits are set. The loop below fills it, and it is handed
		// to timerDaysView in one call.
		Set<Integer> checkedDays = new HashSet<>();
		// The toolbar title shows the relay's label from the config, so it is refreshed on every
		// render.
		getSupportActionBar().setTitle(config.getLabel());
		// While isTimerEnabled is false, every dependent timer row and the day picker are disabled
		// regardless of the hour and interval flags. Those flags only take effect while the timer
		// is enabled.
		if (config.isTimerEnabled())
		{
			timerIntervalEnabledView.setEnabled(true);
			timerHourEnabledView.setEnabled(true);
			timerDaysView.setEnabled(true);
			timerEnabledView.setPrimaryText(R.string.enabled);
			timerEnabledView.setSwitchChecked(true);

			if (config.isHourEnabled())
			{
				timerHourFromView.setEnabled(true);
				timerHourToView.setEnabled(true);
				timerHourEnabledView.setPrimaryText(R.string.hour_enabled);
			}
			else
			{
				timerHourFromView.setEnabled(false);
				timerHourToView.setEnabled(false);
				timerHourEnabledView.setPrimaryText(R.string.hour_disabled);
			}
			if (config.isIntervalEnabled())
			{
				timerIntervalOnView.setEnabled(true);
				timerIntervalOffView.setEnabled(true);
				timerIntervalEnabledView.setPrimaryText(R.string.interval_enabled);
			}
			else
			{
				timerIntervalOnView.setEnabled(false);
				timerIntervalOffView.setEnabled(false);
				timerIntervalEnabledView.setPrimaryText(R.string.interval_disabled);
			}
		}
		else
		{
			timerIntervalEnabledView.setEnabled(false);
			timerHourEnabledView.setEnabled(false);
			timerIntervalOnView.setEnabled(false);
			timerIntervalOffView.setEnabled(false);
			timerHourFromView.setEnabled(false);
			timerHourToView.setEnabled(false);
			timerEnabledView.setPrimaryText(R.string.disabled);
			timerEnabledView.setSwitchChecked(false);
			timerDaysView.setEnabled(false);
		}

		// These lines run whether or not the timer is enabled, so disabled rows still display the
		// stored switches and times.
		timerIntervalEnabledView.setSwitchChecked(config.isIntervalEnabled());
		timerHourEnabledView.setSwitchChecked(config.isHourEnabled());
		timerIntervalOnView.setPrimaryText(TimeUtils.formatMinutes(config.getIntervalOn()));
		timerIntervalOffView.setPrimaryText(TimeUtils.formatMinutes(config.getIntervalOff()));
		timerHourFromView.setPrimaryText(TimeUtils.formatMinutes(config.getHourFrom()));
		timerHourToView.setPrimaryText(TimeUtils.formatMinutes(config.getHourTo()));

		// Bit i of the day mask marks day i as checked
		for (int i = 0; i < 7; i++)
		{
			// Example: days 0x45 (binary 0100 0101) checks positions 0, 2 and 6. Bit 7 is never
			// read because the loop stops at 6.
			if ((config.getDays() & (1 << i)) > 0)
			{
				checkedDays.add(i);
			}
		}
		timerDaysView.setCheckedPositions(checkedDays);
		if (config.isTemperatureAvailable())
		{
			// The enable flag gates only the four dependent rows. The enable row itself is never
			// disabled, so its switch can always turn the section back on.
			if (config.isTemperatureEnabled())
			{
				temperatureActionView.setEnabled(true);
				temperatureHysteresisView.setEnabled(true);
				temperatureThresholdView.setEnabled(true);
				temperatureWaitView.setEnabled(true);
				temperatureEnabledView.setPrimaryText(R.string.enabled);
				temperatureEnabledView.setSwitchChecked(true);
			}
			else
			{
				temperatureActionView.setEnabled(false);
				temperatureHysteresisView.setEnabled(false);
				temperatureThresholdView.setEnabled(false);
				temperatureWaitView.setEnabled(false);
				temperatureEnabledView.setPrimaryText(R.string.disabled);
				temperatureEnabledView.setSwitchChecked(false);
			}
			// Only SwitchState.Off shows the off text, and every other state is labelled on.
			temperatureActionView.setPrimaryText(config.getTemperatureAction().matches(SwitchState.Off) ? R.string.off : R.string.on);
			// The hysteresis and threshold rows show one decimal.
			temperatureHysteresisView.setPrimaryText(ValueFormat.format(1, config.getTemperatureHysteresis()) + " °C");
			temperatureThresholdView.setPrimaryText(ValueFormat.format(1, config.getTemperatureThreshold()) + " °C");
			temperatureWaitView.setPrimaryText(TimeUtils.formatMinutes(config.getTemperatureWait()));
			// Row text follows temperatureWaitEnabled only while the section is enabled. Otherwise the text
			// keeps the state set by an earlier call.
			if (config.isTemperatureEnabled())
			{
				temperatureWaitView.setTextEnabled(config.isTemperatureWaitEnabled());
			}
			temperatureWaitView.setSwitchChecked(config.isTemperatureWaitEnabled());
		}
		else
		{
			// All six views of the section are hidden together, header included.
			temperatureHeaderView.setVisibility(View.GONE);
			temperatureActionView.setVisibility(View.GONE);
			temperatureThresholdView.setVisibility(View.GONE);
			temperatureHysteresisView.setVisibility(View.GONE);
			temperatureWaitView.setVisibility(View.GONE);
			temperatureEnabledView.setVisibility(View.GONE);
		}

		if (config.isHumidityAvailable())
		{
			if (config.isHumidityEnabled())
			{
				humidityActionView.setEnabled(true);
				humidityHysteresisView.setEnabled(true);
				humidityThresholdView.setEnabled(true);
				humidityWaitView.setEnabled(true);
				humidityEnabledView.setPrimaryText(R.string.enabled);
				humidityEnabledView.setSwitchChecked(true);
			}
			else
			{
				humidityActionView.setEnabled(false);
				humidityHysteresisView.setEnabled(false);
				humidityThresholdView.setEnabled(false);
				humidityWaitView.setEnabled(false);
				humidityEnabledView.setPrimaryText(R.string.disabled);
				humidityEnabledView.setSwitchChecked(false);
			}
			humidityActionView.setPrimaryText(config.getHumidityAction().matches(SwitchState.Off) ? R.string.off : R.string.on);
			humidityHysteresisView.setPrimaryText(ValueFormat.format(1, config.getHumidityHysteresis()) + " %RH");
			// The threshold is an int and is printed without ValueFormat, so it never shows a
			// decimal.
			humidityThresholdView.setPrimaryText(Integer.toString(config.getHumidityThreshold()) + " %RH");
			// Same rule as the temperature wait row, applied with humidityEnabled and humidityWaitEnabled.
			if (config.isHumidityEnabled())
			{
				humidityWaitView.setTextEnabled(config.isHumidityWaitEnabled());
			}
			humidityWaitView.setPrimaryText(TimeUtils.formatMinutes(config.getHumidityWait()));
			humidityWaitView.setSwitchChecked(config.isHumidityWaitEnabled());
		}
		else
		{
			humidityHeaderView.setVisibility(View.GONE);
			humidityActionView.setVisibility(View.GONE);
			humidityThresholdView.setVisibility(View.GONE);
			humidityHysteresisView.setVisibility(View.GONE);
			humidityWaitView.setVisibility(View.GONE);
			humidityEnabledView.setVisibility(View.GONE);
		}

		if (config.isCo2Available())
		{
			if (config.isCo2Enabled())
			{
				co2ActionView.setEnabled(true);
				co2HysteresisView.setEnabled(true);
				co2ThresholdView.setEnabled(true);
				co2WaitView.setEnabled(true);
				co2EnabledView.setPrimaryText(R.string.enabled);
				co2EnabledView.setSwitchChecked(true);
			}
			else
			{
				co2ActionView.setEnabled(false);
				co2HysteresisView.setEnabled(false);
				co2ThresholdView.setEnabled(false);
				co2WaitView.setEnabled(false);
				co2EnabledView.setPrimaryText(R.string.disabled);
				co2EnabledView.setSwitchChecked(false);
			}
			co2ActionView.setPrimaryText(config.getCo2Action().matches(SwitchState.Off) ? R.string.off : R.string.on);
			// CO2 values are ints, shown with a PPM suffix and no decimals.
			co2HysteresisView.setPrimaryText(Integer.toString(config.getCo2Hysteresis()) + " PPM");
			co2ThresholdView.setPrimaryText(Integer.toString(config.getCo2Threshold()) + " PPM");
			// Same rule as the temperature wait row, applied with co2Enabled and co2WaitEnabled.
			if (config.isCo2Enabled())
			{
				co2WaitView.setTextEnabled(config.isCo2WaitEnabled());
			}
			co2WaitView.setPrimaryText(TimeUtils.formatMinutes(config.getCo2Wait()));
			co2WaitView.setSwitchChecked(config.isCo2WaitEnabled());
		}
		else
		{
			co2HeaderView.setVisibility(View.GONE);
			co2ActionView.setVisibility(View.GONE);
			co2ThresholdView.setVisibility(View.GONE);
			co2HysteresisView.setVisibility(View.GONE);
			co2WaitView.setVisibility(View.GONE);
			co2EnabledView.setVisibility(View.GONE);
		}

		if (config.isLuxAvailable())
		{
			if (config.isLuxEnabled())
			{
				luxActionView.setEnabled(true);
				luxHysteresisView.setEnabled(true);
				luxThresholdView.setEnabled(true);
				luxWaitView.setEnabled(true);
				luxEnabledView.setPrimaryText(R.string.enabled);
				luxEnabledView.setSwitchChecked(true);
			}
			else
			{
				luxActionView.setEnabled(false);
				luxHysteresisView.setEnabled(false);
				luxThresholdView.setEnabled(false);
				luxWaitView.setEnabled(false);
				luxEnabledView.setPrimaryText(R.string.disabled);
				luxEnabledView.setSwitchChecked(false);
			}
			luxActionView.setPrimaryText(config.getLuxAction().matches(SwitchState.Off) ? R.string.off : R.string.on);
			luxHysteresisView.setPrimaryText(Integer.toString(config.getLuxHysteresis()) + " Lux");
			luxThresholdView.setPrimaryText(Integer.toString(config.getLuxThreshold()) + " Lux");
			// The lux block has no setTextEnabled call and no wait switch state, which matches the
			// hidden switch set up in onCreate.
			luxWaitView.setPrimaryText(TimeUtils.formatMinutes(config.getLuxWait()));

		}
		else
		{
			luxHeaderView.setVisibility(View.GONE);
			luxActionView.setVisibility(View.GONE);
			luxThresholdView.setVisibility(View.GONE);
			luxHysteresisView.setVisibility(View.GONE);
			luxWaitView.setVisibility(View.GONE);
			luxEnabledView.setVisibility(View.GONE);
		}


		// Inversion is shown for every device, outside all availability checks.
		invertView.setSwitchChecked(config.isOutputInverted());

		// The logic row is hidden only when neither CO2 nor humidity is available, and like the
		// sections it is never shown again here. Any mode other than And is shown as "or".
		if (!config.isCo2Available() && !config.isHumidityAvailable())
		{
			logicView.setVisibility(View.GONE);
		}
		else
		{
			// The primary and secondary texts both come from the same comparison with
			// RelayLogic.And, so they always agree.
			logicView.setPrimaryText(config.getLogicMode().equals(RelayLogic.And) ? R.string.logic_and : R.string.logic_or);
			logicView.setSecondaryText(config.getLogicMode().equals(RelayLogic.And) ? R.string.logic_sub_and : R.string.logic_sub_or);
		}
	}

	/**
	 * Ends a save attempt: closes the progress dialog and shows a long snackbar on the root
	 * layout. The snackbar carries the error text when error is true and the saved text otherwise.
	 * Every caller posts this through runOnUiThread because it touches views.
	 */
	private void showSaveResult(boolean error)
	{
		dismissProgressDialog();
		Snackbar.make(findViewById(R.id.settings_root_layout), getString(error ? R.string.error : R.string.saved), Snackbar.LENGTH_LONG).show();
	}

	private void showProgressDialog()
	{
		// The guard keeps at most one progress dialog. dismissProgressDialog clears the field so
		// the next call creates a fresh one.
		if (progressDialog == null)
		{
			// Built with the accent theme and an indeterminate spinner, and it shows the same
			// waiting text as rows that have not been read yet.
			progressDialog = new ProgressDialog(this, R.style.AccentDialogTheme);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog is open, so the read chain, showSaveResult and onDestroy can all
	 * call it without tracking which step opened the dialog.
	 */
	private void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onServiceBound()
	{
		// Sends the initial read for relayId. Its completion renders the screen and closes the
		// dialog opened in onCreate.
		readRequest.setRelayIndex(relayId);
		sendCommand(readRequest);
	}

	@Override
	public void onDisconnected()
	{
		// A lost link returns RESULT_CANCELED, the only exit here that does not report RESULT_OK,
		// so the caller can tell a disconnection apart from a normal close.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// The progress dialog is still open when the link drops or a read fails during a wait.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back navigation leaves without saving, and any edits held in relaySettings are dropped.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The inflated menu supplies the save_relay_action item handled below.
		getMenuInflater().inflate(R.menu.relay_settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			// Home is the toolbar's up arrow enabled in onCreate. It closes like back, with
			// RESULT_OK and no save.
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();
				result = true;
				break;

			case R.id.save_relay_action:
				// The shared config object, carrying every edit made so far, is handed to the set
				// command.
				setRequest.setDevice(relaySettings);
				sendCommand(setRequest);
				// The dialog opens after the send and stays until showSaveResult closes it. Every
				// outcome of the set or save step reaches that call.
				showProgressDialog();
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume while connected reads the relay again. The new config replaces
		// relaySettings, so edits not yet saved are lost when it arrives.
		if (isDeviceConnected())
		{
			// showProgressDialog checks the field first, so a dialog already open from onCreate is
			// not duplicated.
			showProgressDialog();
			readRequest.setRelayIndex(relayId);
			sendCommand(readRequest);
		}
	}
}
