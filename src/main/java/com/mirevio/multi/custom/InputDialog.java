package com.mirevio.multi.custom;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.mirevio.multi.R;
import com.mirevio.multi.base.TimeUtils;

/**
 * Dialogs that ask for one value: a text, a time of day in minutes, an option of an array, or a
 * number from a range.
 */
public class InputDialog {

    public interface InputCallback {
        void onInput(String text);
    }

    public interface IntPickerListener {
        void onPicked(int minutes);
    }

    public interface OptionPickerListener {
        void onPicked(int position);
    }

    public interface DoublePickerListener {
        void onPicked(double value);
    }

    public interface IntRangePickerListener {
        void onPicked(int value);
    }

    public interface ThresholdPickerListener {
        void onPicked(int value);
    }

    /**
     * A text of at most maxLength characters. An empty entry is not passed on: a Snackbar on the
     * anchor says so.
     */
    public static void show(Activity activity, final View anchor, int theme, String title, String text,
                            String hint, final InputCallback callback, int maxLength) {
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.setText(text);
        input.setHint(hint);
        new AlertDialog.Builder(activity, theme)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        if (value.isEmpty()) {
                            Snackbar.make(anchor, R.string.error, Snackbar.LENGTH_LONG).show();
                        } else {
                            callback.onInput(value);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A time of day, given and answered as minutes. */
    public static void show(Activity activity, int theme, final IntPickerListener listener, int minutes) {
        new TimePickerDialog(activity, theme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.onPicked(TimeUtils.toMinutesOfDay(hourOfDay, minute));
            }
        }, TimeUtils.getHoursFromMinutes(minutes), TimeUtils.getMinutesOfHour(minutes), true).show();
    }

    /** One entry of the array resource, answered as its position. */
    public static void show(Activity activity, int theme, final OptionPickerListener listener, int arrayRes, int selected) {
        new AlertDialog.Builder(activity, theme)
                .setSingleChoiceItems(arrayRes, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPicked(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** From min to max in steps of 0.1. */
    public static void show(Activity activity, int theme, final DoublePickerListener listener, double value, double max, double min) {
        final int count = (int) Math.round((max - min) * 10) + 1;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = ValueFormat.format(1, min + i / 10.0);
        }
        showPicker(activity, theme, labels, (int) Math.round((value - min) * 10), new IntRangePickerListener() {
            @Override
            public void onPicked(int index) {
                listener.onPicked(Math.round(min * 10 + index) / 10.0);
            }
        });
    }

    /** Whole numbers from min to max. */
    public static void show(Activity activity, int theme, final IntRangePickerListener listener, int value, int max, final int min) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = Integer.toString(min + i);
        }
        showPicker(activity, theme, labels, value - min, new IntRangePickerListener() {
            @Override
            public void onPicked(int index) {
                listener.onPicked(min + index);
            }
        });
    }

    /** From 0 to max in steps of step. */
    public static void show(Activity activity, int theme, final ThresholdPickerListener listener, int value, int max, final int step) {
        String[] labels = new String[max / step + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = Integer.toString(i * step);
        }
        showPicker(activity, theme, labels, Math.round(value / (float) step), new IntRangePickerListener() {
            @Override
            public void onPicked(int index) {
                listener.onPicked(index * step);
            }
        });
    }

    /** A wheel over the labels, preset to the given index (kept in range); OK answers the index. */
    private static void showPicker(Activity activity, int theme, String[] labels, int index, final IntRangePickerListener listener) {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(labels.length - 1, index)));
        new AlertDialog.Builder(activity, theme)
                .setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPicked(picker.getValue());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
