package com.evtetec.fun.ui.wedgits.fab;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.Label;

/**
 * An item of the app's FloatingActionMenu. Unlike the library button it gives out its label, so
 * screens can restyle the label text.
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The label the menu made for this button, or null while the button is not in a menu or has
     * no label text.
     */
    public Label getLabelView() {
        return (Label) getTag(com.github.clans.fab.R.id.fab_label);
    }
}
