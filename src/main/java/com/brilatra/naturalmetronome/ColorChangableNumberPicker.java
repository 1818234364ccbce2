package com.brilatra.naturalmetronome;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * A NumberPicker whose selection divider can be painted in another colour.
 */
public class ColorChangableNumberPicker extends NumberPicker {

    public ColorChangableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColor(int color) {
        // NumberPicker keeps the divider in a private field and offers no setter for it.
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(this, new ColorDrawable(color));
            invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Without the field the divider keeps the theme's colour.
        }
    }
}
