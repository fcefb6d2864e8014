package com.bratarel.lib.hybrid.jsinterface.model;

/** Arguments of the page's doShare() call. */
public class DoShareData {
    public String url;
    public String pic;
    public String title;
    public String desp;
}
