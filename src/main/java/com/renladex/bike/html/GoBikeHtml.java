/*
 * Turns a string resource or raw text into styled Spanned text. Input is wrapped in html and body
 * tags when needed, then parsed by HtmlTagHandler.fromHtml with GoBikeTagHandler handling custom
 * tags.
 */
package com.renladex.bike.html;

import android.content.Context;
import android.text.Spanned;
import com.renladex.bike.spannable.GoBikeTagHandler;

public class GoBikeHtml {
    public static Spanned fromHtml(final Context context, int resId) {
        String text = context.getString(resId);
        return fromHtml(context, text);
    }

    public static Spanned fromHtml(final Context context, String text) {
        // Only the exact prefix is checked; "Hi <b>x</b>" becomes "<html><body>Hi
        // <b>x</b></body></html>". Null text throws a NullPointerException here.
        if (!text.startsWith("<html><body>")) {
            text = String.format("<html><body>%s</body></html>", text);
        }
        return HtmlTagHandler.fromHtml(text, null, new GoBikeTagHandler());
    }

    /**
     * formatArgs are inserted by getString before wrapping, so any markup inside an argument is
     * parsed too.
     */
    public static Spanned fromHtml(final Context context, int resId, Object... formatArgs) {
        String text = context.getString(resId, formatArgs);
        return fromHtml(context,text);
    }
}
