/*
 * Covers two flows against a one-relay controller. First, the scan list must show the controller
 * once even when it is reported twice. A tap followed by the password must then start
 * DeviceActivity with the address and password extras. Second, the upgrade screen, opened from the
 * device screen's menu, must send the bootloader start and stop frames. It must finish with
 * RESULT_CANCELED when the link drops.
 */
package com.mirevio.multi;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mirevio.multi.stubs.RelayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mirevio.multi.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device list (password, then the device screen) and the firmware upgrade screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAndUpgradeTest {

    private RelayController box;

    @Before
    public void setUp() {
        box = RelayController.inRange(ADDRESS, "Greenhouse", "1234", 1);
    }

    @Test
    public void listShowsEachDeviceOnceAndATapWithPasswordOpensIt() {
        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        // A second result for the same address is passed to every registered scan callback, so the
        // count of 1 below proves duplicates are merged.
        ScanResult again = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), null, -40, 1L);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, again);
        }
        idle(100);
        // The list is read as the first child of the content view, so it has to stay the
        // activity's root view.
        ListView list = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shows(list, "Greenhouse"));

        shadowOf(list).performItemClick(0);
        answer("1234");
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), started.getComponent().getClassName());
        // Both extra keys must match exactly the ones DeviceActivity reads, which
        // Phone.startDevice also uses.
        assertEquals(ADDRESS, started.getStringExtra("com.example.bluetooth.le.EXTRAS_DEVICE_ADDRESS"));
        assertEquals("1234", started.getStringExtra("com.example.bluetooth.le.EXTRAS_DEVICE_PASSWORD"));
    }

    @Test
    public void upgradeScreenStartsAndStopsTheBootloaderAndReturnsCanceledOnLinkLoss() {
        DeviceActivity device = openDevice("1234");
        shadowOf(device).clickMenuItem(R.id.action_update_firmware);
        Intent intent = shadowOf(device).getNextStartedActivityForResult().intent;
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        idle(100);

        ((EditText) upgrade.findViewById(R.id.bootloader_index)).setText("3");
        upgrade.findViewById(R.id.start_bootloader_button).performClick();
        idle(500);
        assertTrue(box.bootloader);
        assertEquals(3, box.bootloaderIndex);
        assertEquals("Saved", snackbar(upgrade));

        upgrade.findViewById(R.id.stop_bootloader_button).performClick();
        idle(500);
        assertFalse(box.bootloader);

        // Losing the link while the upgrade screen is open must cancel it and close it.
        box.dropLink();
        idle(100);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
        assertTrue(upgrade.isFinishing());
    }
}
