/*
 * Builds styled text for TextViews. The two addHrefClick forms rewrite URLSpan links already in a
 * TextView's text into ranges that run a caller-supplied ClickableSpan and show a given color, the
 * second also replacing each link's text. addHrefClickCustomTel feeds the configured service phone
 * number into that second form. The other helpers wrap a string in dp-sized, custom-font or
 * colored spans, or decode a drawable resource into an image span.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.BaseLineImageSpan;
import com.renladex.bike.spannable.CenterImageSpan;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SpanableUtil {

    /**
     * 在TextView中添加点击链接。
     * @param textView  TextView组件。
     * @param color     链接颜色。
     * @param click     点击链接事件。
     */
    public static void addHrefClick(TextView textView, int color, ClickableSpan click) {
        // LinkMovementMethod is what routes taps to ClickableSpan ranges; it is set even when the
        // text turns out not to be Spannable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();

        // Plain text has no URLSpans to convert, so it is left unchanged.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every copied span, including the URLSpans and any other styling, so the
            // result carries only the click and color spans added below; link positions are
            // therefore read from sp, the untouched original.
            style.clearSpans();

            for (URLSpan url : urls) {
                style.setSpan(click, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                style.setSpan(new ForegroundColorSpan(color), sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }

            textView.setText(style);
        }
    }

    public static void addHrefClick(TextView textView, String text, int color, ClickableSpan click) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence textSp = textView.getText();

        if (textSp instanceof Spannable) {
            int end = textSp.length();
            Spannable sp = (Spannable) textSp;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(textSp);
            style.clearSpans();
            // Running length difference from earlier replacements, needed because positions come
            // from the original text while the edits happen in style.
            int shift = 0;

            for (URLSpan url : urls) {
                // Example: a 4-character link at 10 replaced by a 2-character text gives shift -2,
                // so a second link that started at 20 in the original is edited at 18 in style.
                int start=sp.getSpanStart(url)+shift;
                int oldLen = sp.getSpanEnd(url) - sp.getSpanStart(url);
                style=style.replace(start,start+oldLen,text);
                shift += text.length() - oldLen;
                // Both spans cover the replacement text, not the old link range.
                style.setSpan(click, start,
                        start+text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                style.setSpan(new ForegroundColorSpan(color), start,
                        start+text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }

            textView.setText(style);
        }
    }

    /**
     * 将链接文字替换为设置中的客服电话（没有时为空白），点击时拨打客服电话。
     */
    public static void addHrefClickCustomTel(final FragmentActivity activity,
                                             TextView textView, int color)
    {
        // Two blanks are used when settings or their tel value are missing, so each link is then
        // replaced by blank space rather than a number.
        String telNo="  ";

        if (AppSettings.getInstance().getAppSettings() != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().tel) )
        {
            telNo=AppSettings.getInstance().getAppSettings().tel;
        }

        // Every link in the text is replaced by telNo, and tapping it calls Util.callServiceTel
        // with the given activity.
        SpanableUtil.addHrefClick(textView, telNo, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.callServiceTel(activity);
            }
        });
    }

    /**
     * 创建一个字体大小的Spanable对象。
     * @param textSize 字体大小。
     * @param text     文本内容。
     * @return         Spanable对象。
     */
    public static Spannable creaetTextSizeSpanable(int textSize, String text) {
        SpannableString spannableString = new SpannableString(text);
        // The true flag makes textSize a dp value rather than pixels, so it scales with screen
        // density.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(span, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static Spannable createCustomTypeface(Context context, int textSize, String text) {
        SpannableString spannableString = new SpannableString(text);
        // The font is loaded from the app's assets at this fixed path on every call; both the size
        // and typeface spans cover the full text.
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/CustomFont.otf"));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(span, 0, spannableString.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static Spannable createCustomTypeface(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/CustomFont.otf"));
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    /**
     * 创建一个字体大小可变的Spanable格式文本。
     * @param context  上下文对象。
     * @param textSize 字体大小。
     * @param priceStr 要设置的文本。
     * @param start    字体大小开始位置。
     * @param end      字体大小结束位置。
     * @return         字符串Spanable格式。
     */
    public static Spannable makeTextSizeSpanable(Context context, int textSize, Spanned priceStr, int start, int end) {
        // Copying priceStr keeps its existing spans; start and end must lie within its length with
        // start not after end, or setSpan throws.
        SpannableString spannableString = new SpannableString(priceStr);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 创建一个整段文本字体颜色的Spanable格式文本。
     * @param context  上下文对象。
     * @param textColor 字体颜色。
     * @param priceStr 要设置的文本。
     * @param start    未使用。
     * @param end      未使用。
     * @return         字符串Spanable格式。
     */
    public static Spannable makeTextColorSpanable(Context context, int textColor, Spanned priceStr, int start,int end){
        SpannableString spannableString = new SpannableString(priceStr);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(textColor);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Decodes the drawable resource to a Bitmap and wraps it in BaseLineImageSpan;
     * createCenterImageSpan differs only in wrapping it in CenterImageSpan.
     */
    public static ImageSpan createBaseLineImageSpan(Context context, int resDrawable) {
        Bitmap b= BitmapFactory.decodeResource(context.getResources(), resDrawable);
        return new BaseLineImageSpan(context, b);
    }
    public static ImageSpan createCenterImageSpan(Context context, int resDrawable) {
        Bitmap b= BitmapFactory.decodeResource(context.getResources(), resDrawable);
        return new CenterImageSpan(context, b);
    }
}
