/*
 * Robolectric tests that start DeviceActivity against a RelayController with two relays. They
 * drive its rows, menus and dialogs through the Phone helpers, then check both the screen and the
 * controller's public fields, which the app's frames change. setUp builds a fresh controller for
 * each test. Any controller state that must shape the first reads is therefore changed before
 * openDevice. Relay rows are found as fragments tagged Relay plus the zero-based index.
 */
package com.mirevio.multi;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.multi.device.DeviceConfig;
import com.mirevio.multi.stubs.RelayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.mirevio.multi.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device screen and its relay rows against the relay-controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {

    private RelayController box;
    private DeviceActivity device;

    @Before
    public void setUp() {
        box = RelayController.inRange(ADDRESS, "Greenhouse", "1234", 2);
    }

    private View row(int relay) {
        return device.getFragmentManager().findFragmentByTag("Relay" + relay).getView();
    }

    @Test
    public void connectsShowsOneRowPerRelaySetsTheClockAndClosesOnLinkLoss() {
        // The clock year is set to 10, so the check below can only pass if the app wrote the
        // phone's current year while connecting.
        box.clock[0] = 10;
        device = openDevice("1234");

        assertEquals("Greenhouse", device.getSupportActionBar().getTitle());
        assertEquals(2, ((ViewGroup) device.findViewById(R.id.relay_list_container)).getChildCount());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, box.clock[0]);

        // dropLink reports a disconnection through the Gatt callback, and the screen must then
        // finish within 100 ms of looper time.
        box.dropLink();
        idle(100);
        assertTrue(device.isFinishing());
    }

    @Test
    public void wrongPasswordClosesTheScreen() {
        // The controller drops the link when the PIN differs, so the screen finishes before any
        // relay row is added.
        device = openDevice("9999");
        assertTrue(device.isFinishing());
        assertNull(device.getFragmentManager().findFragmentByTag("Relay0"));
    }

    @Test
    public void dashboardShowsReadingsHidesAbsentSensorsAndBroadcastsRelayStates() {
        // Relay 1 is switched off and only relay 0 gets trigger flag 0x01. The readings checked
        // below come from the controller's defaults: 23.5, 55 and 1500.
        box.hasCo2 = false;
        box.relays[1][0] = 0;
        box.triggers[0] = 0x01;
        device = openDevice("1234");
        idle(1000);

        View hud = device.findViewById(R.id.hud_root);
        assertTrue(shows(hud, "23.5 °C"));
        assertTrue(shows(hud, "55 %RH"));
        assertTrue(shows(hud, "1500 Lux"));
        assertTrue(shows(hud, "Light"));
        assertEquals(View.GONE, device.findViewById(R.id.co2_sensor).getVisibility());

        // Relay 0 is still on and relay 1 is off, so their badges must differ: accent for relay 0
        // and primary for relay 1.
        assertSame(ContextCompat.getDrawable(device, R.drawable.circle_accent).getConstantState(),
                row(0).findViewById(R.id.relay_id).getBackground().getConstantState());
        assertSame(ContextCompat.getDrawable(device, R.drawable.circle_primary).getConstantState(),
                row(1).findViewById(R.id.relay_id).getBackground().getConstantState());
        int accentDark = ContextCompat.getColor(device, R.color.colorAccentDark);
        assertEquals(new PorterDuffColorFilter(accentDark, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row(0).findViewById(R.id.timer_enabled_icon)).getColorFilter());
    }

    @Test
    public void syncButtonSetsTheDeviceClock() {
        device = openDevice("1234");
        // The clock changes after connecting, so an hour of 03 shown after the wait proves the
        // screen reads the clock again. Index 3 is the hour byte.
        box.clock = new byte[]{10, 0, 1, 3, 4, 5, 2};
        idle(1000);
        assertEquals("03", ((TextView) device.findViewById(R.id.clock_hour_text)).getText().toString());

        device.findViewById(R.id.clock_sync_button).performClick();
        idle(1500);
        // After the sync the year byte is the phone's again. The hour on screen must match what
        // the controller now holds.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, box.clock[0]);
        assertEquals(String.format("%02d", box.clock[3]),
                ((TextView) device.findViewById(R.id.clock_hour_text)).getText().toString());
    }

    @Test
    public void rowShowsTheRelayRead() {
        // Bit 0 of byte 0 marks the relay active. Value 0x01 leaves clear the timer bit that the
        // default 0x05 sets.
        box.relays[1][0] = 0x01;    // active, timer off
        device = openDevice("1234");

        View row = row(1);
        assertEquals("Relay 2", ((TextView) row.findViewById(R.id.relay_item_name)).getText().toString());
        // The badge shows the one-based relay number, so index 1 reads 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.relay_id)).getText().toString());
        assertTrue(((SwitchCompat) row.findViewById(R.id.relay_item_enabled)).isChecked());
        assertEquals(View.GONE, row.findViewById(R.id.timer_enabled_icon).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.timer_enabled_icon).getVisibility());
    }

    @Test
    public void rowControlsWaitForTheFirstRead() {
        // startDevice does not wait, so the rows can exist before their first read is answered.
        // The loop idles in 10 ms steps until relay 0's fragment is added.
        device = startDevice("1234");
        while (device.getFragmentManager().findFragmentByTag("Relay0") == null) {
            idle(10);
        }

        // The switch, settings button and rename are all pressed before the read is answered. None
        // of them may change the relay or open another screen.
        row(0).findViewById(R.id.relay_item_enabled).performClick();
        row(0).findViewById(R.id.relay_item_change_button).performClick();
        row(0).findViewById(R.id.relay_change_name).performClick();
        idle(1000);
        assertTrue(new DeviceConfig(box.relays[0]).isActive());
        assertTrue(((SwitchCompat) row(0).findViewById(R.id.relay_item_enabled)).isChecked());
        assertNull(shadowOf(device).getNextStartedActivity());
    }

    @Test
    public void switchAndRenameAreSavedAndReadBack() {
        device = openDevice("1234");

        row(0).findViewById(R.id.relay_item_enabled).performClick();
        idle(1000);
        assertFalse(new DeviceConfig(box.relays[0]).isActive());
        assertEquals("Saved", snackbar(device));
        assertFalse(((SwitchCompat) row(0).findViewById(R.id.relay_item_enabled)).isChecked());

        row(0).findViewById(R.id.relay_change_name).performClick();
        // Heater12 has eight characters, but only the seven of Heater1 are kept. That matches the
        // seven label bytes, 38 to 44, of the record.
        answer("Heater12");
        assertEquals("Heater1", new DeviceConfig(box.relays[0]).getLabel());
        assertEquals("Heater1", ((TextView) row(0).findViewById(R.id.relay_item_name)).getText().toString());
    }

    @Test
    public void refusedSetShowsErrorAndKeepsTheRelay() {
        // With setAnswer 0 the last Set part answers with a refusal. The controller never stores
        // the record, so the relay stays active and the screen shows Error.
        box.setAnswer = 0;
        device = openDevice("1234");

        row(0).findViewById(R.id.relay_item_enabled).performClick();
        idle(1000);
        assertEquals("Error", snackbar(device));
        assertTrue(new DeviceConfig(box.relays[0]).isActive());
    }

    @Test
    public void renamingTheDeviceClosesTheScreen() {
        device = openDevice("1234");
        // The new name is written to the controller, after which the screen closes.
        shadowOf(device).clickMenuItem(R.id.action_name);
        answer("Orchard");
        assertEquals("Orchard", box.name);
        assertTrue(device.isFinishing());
    }

    @Test
    public void passwordChangeAndCo2ZeroAreSaved() {
        device = openDevice("1234");
        shadowOf(device).clickMenuItem(R.id.action_password);
        answer("5678");
        assertEquals("5678", box.pin);
        assertEquals("Saved", snackbar(device));

        shadowOf(device).clickMenuItem(R.id.action_co2);
        // CO2 zeroing asks for confirmation first; pressing OK sends exactly one zeroing frame.
        pressOk(dialog());
        assertEquals(1, box.co2Zeroings);
    }
}
