/*
 * Static helpers shared by the Robolectric tests. All waiting is done by advancing the paused main
 * looper with idle. That runs posted tasks, including the controller's replies, in virtual time,
 * so no test sleeps. The dialog helpers act only on the most recently shown dialog.
 */
package com.mirevio.multi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What a user does with the phone in the tests: wait, open the device screen, answer dialogs, read the screen. */
final class Phone {

    /**
     * Address of the one controller the tests put in range; every helper that opens the device
     * screen uses it.
     */
    static final String ADDRESS = "C4:7F:51:00:00:01";

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the device screen the way the device list does, and waits until the device answers. */
    static DeviceActivity openDevice(String password) {
        DeviceActivity activity = startDevice(password);
        // 1500 ms of looper time covers pairing, connecting and the first reads. Tests that need
        // the screen before that use startDevice.
        idle(1500);
        return activity;
    }

    /** Opens the device screen without waiting for the device. */
    static DeviceActivity startDevice(String password) {
        // These keys must equal the ones the device list puts, which LauncherAndUpgradeTest
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("com.example.bluetooth.le.EXTRAS_DEVICE_ADDRESS", ADDRESS)
                .putExtra("com.example.bluetooth.le.EXTRAS_DEVICE_PASSWORD", password);
        return Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The view a dialog asks with: its text field or number wheel. */
    static View input() {
        // Assumes an AppCompat AlertDialog with a custom view whose first child is the input; a
        // plain dialog gives a null pointer here.
        return ((ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    /** Types into the latest dialog's text field and presses OK. */
    static void answer(String text) {
        ((EditText) input()).setText(text);
        pressOk(dialog());
    }

    static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles a second after the click, so the frames and snackbar that follow are handled
        // before the caller checks.
        idle(1000);
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Returns null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    /** True when a shown text view under root reads text. */
    static boolean shows(View root, String text) {
        // A hidden view hides its whole subtree, so a match under a GONE or INVISIBLE parent does
        // not count. The search is depth-first and stops at the first match.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
