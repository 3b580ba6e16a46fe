/*
 * Wraps every child, which must be a CompoundButton or the cast throws, so that one listener hears
 * each change as its position and new state. Changes made through setChecked are held back by the
 * settingInCode flag, which is true only during that call. setEnabled passes the enabled state
 * down to every child as well as to the row.
 */
package com.mirevio.multi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of toggles, its children, that reports each toggle a user makes by its position.
 */
public class ToggleGroup extends LinearLayout {

    public interface CheckedChangeListener {
        void onCheckedChanged(int position, boolean checked);
    }

    private boolean settingInCode;

    public ToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
        // Only children present at the time of this call get a listener, and each one keeps its
        // own position. Toggles added later therefore report nothing.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            ((CompoundButton) getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (!settingInCode) {
                        listener.onCheckedChanged(position, checked);
                    }
                }
            });
        }
    }

    /** Checks or clears a toggle without reporting it. */
    protected void setChecked(int position, boolean checked) {
        // CompoundButton calls its listener from inside setChecked, so the flag is still true when
        // the child's listener checks it.
        settingInCode = true;
        ((CompoundButton) getChildAt(position)).setChecked(checked);
        settingInCode = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
