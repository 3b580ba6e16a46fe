/*
 * Opens each InputDialog.show overload from a ScanActivity, sets the picker the way a user would,
 * and presses OK. Every answer is collected in picked, so one final list check covers all four
 * pickers. The overloads are told apart by the listener type that picked::add is cast to.
 */
package com.mirevio.multi;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.mirevio.multi.custom.InputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.mirevio.multi.Phone.*;
import static org.junit.Assert.*;

/** The pickers behind the settings rows answer the value the user picked. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    private ScanActivity activity;
    private final List<Object> picked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(ScanActivity.class);
    }

    private NumberPicker picker() {
        return (NumberPicker) input();
    }

    @Test
    public void pickersStartAtTheValueAndAnswerThePickedOne() {
        // The wheel must open on the entry showing 0.3, and the entry at index 5 must answer 0.7.
        InputDialog.show(activity, R.style.AccentDialogTheme, (InputDialog.DoublePickerListener) picked::add, 0.3, 10.0, 0.2);
        assertEquals("0.3", picker().getDisplayedValues()[picker().getValue()]);
        picker().setValue(5);
        pressOk(dialog());

        // The value 7 must open at index 2, and index 0 must answer 5.
        InputDialog.show(activity, R.style.AccentDialogTheme, (InputDialog.IntRangePickerListener) picked::add, 7, 200, 5);
        assertEquals(2, picker().getValue());
        picker().setValue(0);
        pressOk(dialog());

        // The asserted numbers fit entries from 0 to 5000 in steps of 50: that gives 101 entries,
        // 150 sits at index 3, and index 100 is 5000.
        InputDialog.show(activity, R.style.AccentDialogTheme, (InputDialog.ThresholdPickerListener) picked::add, 150, 5000, 50);
        assertEquals(101, picker().getDisplayedValues().length);
        assertEquals(3, picker().getValue());
        picker().setValue(100);
        pressOk(dialog());

        // The time picker answers minutes: 13:05 gives 13 × 60 + 5 = 785.
        InputDialog.show(activity, R.style.AccentDialogTheme, (InputDialog.IntPickerListener) picked::add, 90);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(List.of(0.7, 5, 5000, 785), picked);
    }

    @Test
    public void emptyTextIsNotPassedOn() {
        // Empty text must not reach the listener; the error snackbar is shown instead.
        InputDialog.show(activity, activity.findViewById(android.R.id.content), R.style.AccentDialogTheme,
                "Name", "Pump", "hint", picked::add, 7);
        answer("");
        assertTrue(picked.isEmpty());
        assertEquals("Error", snackbar(activity));
    }
}
