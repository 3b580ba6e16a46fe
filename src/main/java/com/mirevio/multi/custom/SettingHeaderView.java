package com.mirevio.multi.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.multi.R;

/**
 * Title row of a settings section: an icon and a text on the primary colour.
 */
public class SettingHeaderView extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public SettingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(18);
        textView.setPadding(16, 16, 16, 16);
        addView(iconView);
        addView(textView);
    }

    public void setHeaderText(int resId) {
        textView.setText(resId);
    }

    public void setHeaderIcon(int resId) {
        iconView.setImageResource(resId);
    }
}
