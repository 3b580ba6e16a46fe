/*
 * Runs ScanActivity under Robolectric, taps its first list row, types the controller's pin into
 * the dialog and confirms, then builds DeviceActivity from the intent ScanActivity started. After
 * each idle of the main looper, it draws the window's decor view into a PNG under target/screens.
 */
package com.mirevio.multi.stubs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mirevio.multi.DeviceActivity;
import com.mirevio.multi.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: runs the app under Robolectric as the phone, with
 * Bluetooth on and the relay-controller stand-in in range. It opens the device list, taps the
 * device, enters its password, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        RelayController controller = RelayController.inRange("C4:7F:51:00:00:01", "Greenhouse", "1234", 3);
        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        idle(500);
        screen(scan, "1-device-list");

        ListView list = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(controller.pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Intent started = shadowOf(scan).getNextStartedActivity();
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, started).setup().get();
        idle(3000);
        screen(device, "2-device");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file);
    }
}
