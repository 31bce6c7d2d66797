package com.jalberix.pkg.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {
    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMenuButton() {
        try {
            Field field = com.github.clans.fab.FloatingActionMenu.class.getDeclaredField("mMenuButton");
            field.setAccessible(true);
            return (View) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
