package com.mirevio.multi.custom;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Set;

/**
 * A ToggleGroup where any number of toggles can be checked.
 */
public class MultiSelectToggleGroup extends ToggleGroup {

    public MultiSelectToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks exactly the toggles at the given positions. */
    public void setCheckedPositions(Set<Integer> positions) {
        for (int i = 0; i < getChildCount(); i++) {
            setChecked(i, positions.contains(i));
        }
    }
}
