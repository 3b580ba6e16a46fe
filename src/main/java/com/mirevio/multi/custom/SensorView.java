package com.mirevio.multi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One gauge: label, value with unit, the high and low marks, and a bar for the value's place
 * between min and max.
 */
public class SensorView extends LinearLayout {

    private final TextView labelView;
    private final TextView valueView;
    private final TextView marksView;
    private final ProgressBar bar;
    private String unit = "";
    private double value;
    private double high;
    private double low;
    private double minValue;
    private double maxValue = 100;

    public SensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        valueView = new TextView(context);
        valueView.setTextSize(22);
        marksView = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        addView(labelView);
        addView(valueView);
        addView(bar);
        addView(marksView);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        update();
    }

    public void setValue(double value) {
        this.value = value;
        update();
    }

    public void setHigh(double high) {
        this.high = high;
        update();
    }

    public void setLow(double low) {
        this.low = low;
        update();
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        update();
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        update();
    }

    private static String text(double number) {
        return ValueFormat.format(number == Math.rint(number) ? 0 : 1, number);
    }

    private void update() {
        valueView.setText(text(value) + " " + unit);
        marksView.setText("\u2191 " + text(high) + "   \u2193 " + text(low));
        bar.setProgress((int) ((value - minValue) / (maxValue - minValue) * 1000));
    }
}
