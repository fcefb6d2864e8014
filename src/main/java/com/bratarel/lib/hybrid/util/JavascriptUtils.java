/*
 * Builds JavaScript call statements from Java values and runs them in a WebView.
 * assembleJavascriptStatement stringifies each argument, joins the results with ", " and wraps
 * them in "name(...);". loadJavascript then posts that text to the WebView's message queue for
 * evaluation.
 */
package com.bratarel.lib.hybrid.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavascriptUtils {

    public static void loadJavascript(@NonNull final WebView webView, final String javascript) {
        // Posting runs the evaluation on the WebView's UI thread, so callers on other threads do
        // not touch the WebView directly.
        webView.post(new Runnable() {

            @Override
            public void run() {
                // From KITKAT onward, evaluateJavascript runs the code with no result callback;
                // older versions load it as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(javascript, null);
                } else {
                    webView.loadUrl("javascript:" + javascript);
                }
            }
        });
    }

    public static String assembleJavascriptStatement(String callbackName, Object... callbackParams) {
        // For example, ("cb", "ok", 2) yields cb("ok", 2); and a null or empty argument array
        // yields cb(); .
        return callbackName + "(" + getProcessedParamString(callbackParams) + ");";
    }

    private static String getProcessedParamString(Object... params) {
        String processedParamString;
        if (params == null) {
            processedParamString = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < params.length; i++) {
                builder.append(stringify(params[i]));
                if (i != params.length - 1) {
                    builder.append(", ");
                }
            }
            processedParamString = builder.toString();
        }
        return processedParamString;
    }

    private static String stringify(Object object) {
        String stringifiedParam;
        if (object == null) {
            stringifiedParam = "";
        } else if (object instanceof Byte || object instanceof Short || object instanceof Integer || object instanceof Long) {
            stringifiedParam = String.valueOf(object);
        } else if (object instanceof Character || object instanceof String) {
            // Quoted and escaped JavaScript string literal
            stringifiedParam = new Gson().toJson(String.valueOf(object));
        } else if (object instanceof JSONObject || object instanceof JSONArray ||
            object instanceof JsonObject || object instanceof JsonArray) {
            // JSON trees from org.json or Gson already print as JSON text, so their toString
            // output is used as it is.
            stringifiedParam = object.toString();
        } else if (object instanceof Collection) {
            // Each item is rendered through this same method, so nested strings stay quoted: a
            // list holding 1 and "a" becomes [1, "a"].
            StringBuilder collectionBuilder = new StringBuilder();
            collectionBuilder.append("[");
            final Collection collection = (Collection) object;
            final Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                final Object item = iterator.next();
                collectionBuilder.append(stringify(item));
                if (iterator.hasNext()) {
                    collectionBuilder.append(", ");
                }
            }
            collectionBuilder.append("]");
            stringifiedParam = collectionBuilder.toString();
        } else {
            stringifiedParam = new Gson().toJson(object);
        }

        return stringifiedParam;
    }

}
