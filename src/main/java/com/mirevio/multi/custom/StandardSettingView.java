package com.mirevio.multi.custom;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: primary and secondary text, and a switch with a click listener of its own.
 */
public class StandardSettingView extends LinearLayout {

    private final TextView primaryView;
    private final TextView secondaryView;
    private final SwitchCompat switchView;

    public StandardSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(16, 16, 16, 16);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        primaryView = new TextView(context);
        primaryView.setTextSize(16);
        secondaryView = new TextView(context);
        texts.addView(primaryView);
        texts.addView(secondaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new SwitchCompat(context);
        addView(switchView);
    }

    public void setPrimaryText(int resId) {
        primaryView.setText(resId);
    }

    public void setPrimaryText(String text) {
        primaryView.setText(text);
    }

    public void setSecondaryText(int resId) {
        secondaryView.setText(resId);
    }

    public void setSwitchOnClickListener(View.OnClickListener listener) {
        switchView.setOnClickListener(listener);
    }

    public void setSwitchVisibility(int visibility) {
        switchView.setVisibility(visibility);
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /** Greys the texts when false. */
    public void setTextEnabled(boolean enabled) {
        primaryView.setEnabled(enabled);
        secondaryView.setEnabled(enabled);
    }

    /** Enables or disables the whole row, switch included. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setTextEnabled(enabled);
        switchView.setEnabled(enabled);
    }
}
