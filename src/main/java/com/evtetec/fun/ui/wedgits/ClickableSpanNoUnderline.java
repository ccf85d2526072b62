/*
 * Clickable text span that keeps the default link styling but turns off the underline, leaving
 * onClick to subclasses.
 */
package com.evtetec.fun.ui.wedgits;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableSpanNoUnderline extends ClickableSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

}
