/*
 * A single test with a one-relay controller. It opens the settings screen from the row's change
 * button and checks which sections the record's flags show. It then edits the days and the CO2
 * threshold, saves, and checks both the stored record and the cancel on link loss.
 */
package com.mirevio.multi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.mirevio.multi.device.DeviceConfig;
import com.mirevio.multi.stubs.RelayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mirevio.multi.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The relay settings screen, opened from a relay row. */
@RunWith(RobolectricTestRunner.class)
public class RelaySettingsTest {

    @Test
    public void readsShowsSectionsEditsSavesAndReturnsCanceledOnLinkLoss() {
        RelayController box = RelayController.inRange(ADDRESS, "Greenhouse", "1234", 1);
        // Byte 3 holds one flag per sensor section. Value 0x05 sets bits 0 and 2, so exactly those
        // sections plus logic must be shown.
        box.relays[0][3] = 0x05;    // temperature and CO2 sections, no humidity or lux
        // Byte 37 holds the day bits, bit 0 for the first toggle, so 0x05 checks toggles 0 and 2.
        box.relays[0][37] = 0x05;   // Sunday and Tuesday
        DeviceActivity device = openDevice("1234");

        device.getFragmentManager().findFragmentByTag("Relay0").getView()
                .findViewById(R.id.relay_item_change_button).performClick();
        Intent intent = shadowOf(device).getNextStartedActivityForResult().intent;
        RelaySettingsActivity settings = Robolectric.buildActivity(RelaySettingsActivity.class, intent).setup().get();
        idle(1000);

        assertEquals("Relay 1", settings.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.temperature_settings_header).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.humidity_settings_header).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.co2_threshold).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.lux_enabled).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logic).getVisibility());
        ViewGroup days = settings.findViewById(R.id.timer_day_setting);
        assertTrue(((CompoundButton) days.getChildAt(0)).isChecked());
        assertFalse(((CompoundButton) days.getChildAt(1)).isChecked());
        assertTrue(((CompoundButton) days.getChildAt(2)).isChecked());

        // Turning toggle 1 on and toggle 0 off moves the mask from 0x05 through 0x07 to 0x06,
        // which the save check reads back.
        days.getChildAt(1).performClick();
        days.getChildAt(0).performClick();
        settings.findViewById(R.id.co2_threshold).performClick();
        ((NumberPicker) input()).setValue(10);
        pressOk(dialog());
        assertTrue(shows(settings.findViewById(R.id.co2_threshold), "500 PPM"));

        shadowOf(settings).clickMenuItem(R.id.save_relay_action);
        idle(1000);
        // Read back from the controller, whose record is replaced only after all the Set parts and
        // Save succeed.
        DeviceConfig saved = new DeviceConfig(box.relays[0]);
        assertEquals(0x06, saved.getDays());
        assertEquals(500, saved.getCo2Threshold());
        assertEquals("Saved", snackbar(settings));

        box.dropLink();
        idle(100);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // Link loss cancels the settings screen and also finishes the device screen beneath it.
        assertTrue(device.isFinishing());
    }
}
