package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the toggle library's LabeledSwitch, which no registry here serves: an on/off
 * switch inflated from a layout, shown as ON / OFF. A click flips it and tells its listener.
 * Only the members the app calls.
 */
public class LabeledSwitch extends TextView {
    private boolean on = false;
    private OnToggledListener listener;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        show();
    }

    public boolean isOn() {
        return on;
    }

    public void setOnToggledListener(OnToggledListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        on = !on;
        show();
        if (listener != null) listener.onSwitched(this, on);
        return super.performClick();
    }

    private void show() {
        setText(on ? "ON" : "OFF");
        setTextColor(on ? 0xFFFFFFFF : 0xFF263238);
        setBackgroundColor(on ? 0xFF2E7D32 : 0xFFB0BEC5);
    }

    public interface OnToggledListener {
        void onSwitched(LabeledSwitch toggleableView, boolean isOn);
    }
}
