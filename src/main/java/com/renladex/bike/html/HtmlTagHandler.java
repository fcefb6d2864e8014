/*
 * fromHtml puts a marker tag in front of the input. Because Html's parser does not know that tag,
 * it passes it to handleTag, which then calls hook once. hook replaces the reader's content
 * handler with a proxy that copies each element's attributes before passing the call on. It also
 * builds a reader proxy whose getProperty answers from those copied attributes. Every later tag
 * goes to the wrapped handler together with that proxy. The fields reader, attributes and
 * attributeReader hold this state for one parse.
 */
package com.renladex.bike.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Html.fromHtml whose tag handler can read the attributes of the tag being handled as XMLReader
 * properties: for {@code <font1 size="14">}, getProperty("size") gives "14" (null when absent).
 * A leading marker tag lets it step in front of Html's parser callbacks to see the attributes.
 */
public class HtmlTagHandler implements Html.TagHandler {
    /**
     * Any tag in the input that has this name is swallowed and never reaches the wrapped handler.
     */
    private static final String MARKER = "htmltaghandlermarker";

    private final Html.TagHandler handler;
    private XMLReader reader;
    private Attributes attributes;
    private XMLReader attributeReader;

    private HtmlTagHandler(Html.TagHandler handler) {
        this.handler = handler;
    }

    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml("<" + MARKER + "/>" + html, imageGetter, new HtmlTagHandler(tagHandler));
    }

    @Override public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (MARKER.equalsIgnoreCase(tag)) {
            // The reader == null check lets only the first marker hook, so a repeated marker tag
            // does not wrap the proxies a second time.
            if (opening && reader == null) hook(xmlReader);
        } else if (handler != null) {
            handler.handleTag(opening, tag, output, attributeReader != null ? attributeReader : xmlReader);
        }
    }

    private void hook(XMLReader xmlReader) {
        reader = xmlReader;
        ContentHandler converter = xmlReader.getContentHandler();
        xmlReader.setContentHandler((ContentHandler) Proxy.newProxyInstance(ContentHandler.class.getClassLoader(),
                new Class<?>[] {ContentHandler.class}, (proxy, method, args) -> {
                    // SAX attributes are only valid during startElement, so they are copied here.
                    // On a closing tag, getProperty still returns the attributes of the element
                    // that started most recently.
                    if ("startElement".equals(method.getName())) attributes = new AttributesImpl((Attributes) args[3]);
                    return invoke(method, converter, args);
                }));
        attributeReader = (XMLReader) Proxy.newProxyInstance(XMLReader.class.getClassLoader(),
                new Class<?>[] {XMLReader.class}, (proxy, method, args) -> "getProperty".equals(method.getName())
                        ? (attributes == null ? null : attributes.getValue((String) args[0]))
                        : invoke(method, reader, args));
    }

    private static Object invoke(java.lang.reflect.Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the exception the target threw instead of the reflection wrapper, so
            // callers see the same errors they would see without the proxy.
            throw e.getCause();
        }
    }
}
