package com.bratarel.lib.hybrid.jsinterface.model;

/** Arguments of the page's openPage() call; the flags stay null when the page leaves them out. */
public class OpenPageData {
    public String url;
    public String title;
    public String token;
    public Boolean header;
    public Boolean footerBar;
}
