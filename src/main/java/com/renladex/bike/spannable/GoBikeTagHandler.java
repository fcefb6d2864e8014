/*
 * Lets Html.fromHtml style the text inside a custom font1 tag with a size in dp and a decimal
 * color. When the tag opens, zero-width mark spans are placed at the current end of the text. When
 * it closes, the last still-open mark of each kind is stretched from where it began to the current
 * end. init must supply the Application before any tag with a size is handled, since the dp value
 * is converted to pixels with it.
 */
package com.renladex.bike.spannable;

import android.app.Application;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.bratarel.loginlib.util.DimenUtil;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class GoBikeTagHandler implements Html.TagHandler {
    private static final String  FONT  = "font1";
    private static final String SIZE="size";
    private static final String COLOR="color";
    private int sIndex = 0;
    private int eIndex = 0;

    private static Application mainApplication;

    public static void init(Application mainApplication){
        GoBikeTagHandler.mainApplication = mainApplication;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        // The tag name is matched case-insensitively and any other tag is ignored; a SAX property
        // error is printed and the tag then adds no span.
        if (tag.equalsIgnoreCase(FONT)) {
            try {
                pareFont(opening,tag, editable, xmlReader);
            } catch (SAXNotRecognizedException e) {
                e.printStackTrace();
            } catch (SAXNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    private void pareFont(boolean opening,String tag, Editable editable, XMLReader xmlReader) throws SAXNotRecognizedException, SAXNotSupportedException {
        int len = editable.length();
        if(opening){
            String sizeObject = (String)xmlReader.getProperty(SIZE);
            String colorObject = (String)xmlReader.getProperty(COLOR);
            if (sizeObject != null) {
                int size = Integer.parseInt(sizeObject);
                // SPAN_MARK_MARK keeps the zero-width span at this offset while text is appended
                // after it, so its start marks where the tag's text begins. Example: size "14"
                // gives an AbsoluteSizeSpan of dpToPx(app, 14) pixels.
                editable.setSpan(new AbsoluteSizeSpan(DimenUtil.dpToPx(mainApplication, size)), len, len, Spannable.SPAN_MARK_MARK);
            }
            if(colorObject!=null){
                // The value must be a decimal integer string; the parsed int is used directly as
                // the packed color value.
                int color = Integer.parseInt(colorObject);
                editable.setSpan(new ForegroundColorSpan(color), len, len, Spannable.SPAN_MARK_MARK);
            }
        }else{
            // Close the most recent open mark spans so they cover the tag's text
            Object spans[] = editable.getSpans(0, len, ForegroundColorSpan.class);
            Object sizes[] = editable.getSpans(0, len, AbsoluteSizeSpan.class);
            int flag;

            if(spans.length>0){
                for( int i= spans.length-1; i>=0; i--) {
                    Object ob = spans[i];
                    flag = editable.getSpanFlags(ob);
                    // Spans already closed carry SPAN_EXCLUSIVE_EXCLUSIVE and are skipped, so
                    // nested tags each close their own mark.
                    if (flag == Spanned.SPAN_MARK_MARK) {
                        int st = editable.getSpanStart(ob);
                        editable.removeSpan(ob);
                        // For an empty tag the start equals the end, so the mark is removed and
                        // nothing is added back.
                        if (st != len)
                            editable.setSpan(ob, st, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Only one color span is closed per closing tag.
                        break;
                    }
                }
            }

            if(sizes.length>0){
                for( int i= sizes.length-1; i>=0; i--) {
                    Object block = sizes[i];
                    flag = editable.getSpanFlags(block);
                    // The size mark is closed by the same steps as the color mark, independently
                    // of whether a color mark was found.
                    if (flag == Spanned.SPAN_MARK_MARK) {
                        int st = editable.getSpanStart(block);
                        editable.removeSpan(block);
                        if (st != len)
                            editable.setSpan(block, st, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }

    }
}
