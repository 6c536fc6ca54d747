package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** One line of the debug panel: a check mark in green or a cross in red, then its text. */
public class IndicatorView extends TextView {
    public IndicatorView(Context context) {
        super(context);
    }

    public void setIndicator(boolean ok, String text) {
        setText((ok ? "\u2713 " : "\u2717 ") + text);
        setTextColor(ok ? Color.GREEN : Color.RED);
    }
}
