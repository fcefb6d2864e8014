/*
 * Recolors one range of a TextView's current text with the text_green color resource.
 */
package com.bratarel.loginlib.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.renladex.bike.R;

/***
 * Description : 设置TextView的一段的span
 */
public class SDKSpanUtil {


    public static void setTextSpan(TextView textView, int start, int end) {
        if (textView == null) return;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textView.getResources()
                .getColor(R.color.text_green));
        // toString drops any spans already on the text, so only this color span remains after
        // setText.
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        // start is inclusive and end exclusive; a range outside the text makes setSpan throw
        // IndexOutOfBoundsException.
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
