package com.renladex.bike.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An image sitting on the text's baseline.
 */
public class BaseLineImageSpan extends ImageSpan {
    public BaseLineImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ALIGN_BASELINE);
    }
}
