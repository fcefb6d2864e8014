package com.renladex.bike.ui.weight;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable link text drawn without the underline.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
