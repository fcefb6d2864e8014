/*
 * Copies url, title, token, header and footerBar from the parameters into OpenPageData and opens
 * the page through the subclass only when a URL is given.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bratarel.lib.hybrid.jsinterface.model.OpenPageData;

import java.util.Map;

/**
 * <b>新开页面js处理</b>
 */
public abstract class LLYJsFunctionOpenPageHandler extends LLYJsFunctionHandler {

  public LLYJsFunctionOpenPageHandler() {
    super(PREDEFINED_FUNCTION_NAME_OPEN_PAGE);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap) throws Throwable {
    OpenPageData data = new OpenPageData();
    data.url = (String)functionParamMap.get("url");
    data.title = (String)functionParamMap.get("title");
    data.token = (String)functionParamMap.get("token");
    // header and footerBar must arrive in the map as Boolean values; any other type throws
    // ClassCastException, and the page is not opened.
    data.header = (Boolean)functionParamMap.get("header");
    data.footerBar = (Boolean)functionParamMap.get("footerBar");

    if (!TextUtils.isEmpty(data.url)) {
      handleJsFunctionOpenPage(data);
    }
  }

  protected abstract void handleJsFunctionOpenPage(@NonNull OpenPageData data);
}
