/*
 * Copies the url, pic, title and desp parameters into a new DoShareData and hands it, with an
 * integer-result callback executor, to the subclass.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.DoShareData;

import java.util.Map;

/**
 * <b>分享回调处理</b>
 */
public abstract class LLYJsFunctionDoShareHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor> {

  public LLYJsFunctionDoShareHandler() {
    super(PREDEFINED_FUNCTION_NAME_DO_SHARE, LLYJsCallbackResultIntegerExecutor.class);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackResultIntegerExecutor callbackExecutor) throws Throwable {
    // No field is checked: any absent key leaves its field null, yet the subclass is always called
    // with a non-null data object.
    DoShareData data = new DoShareData();

    data.url = (String)functionParamMap.get("url");
    data.pic = (String)functionParamMap.get("pic");
    data.title = (String)functionParamMap.get("title");
    data.desp = (String)functionParamMap.get("desp");

    handleJsFunctionDoShare(callbackExecutor, data);
  }

  protected abstract void handleJsFunctionDoShare(LLYJsCallbackResultIntegerExecutor callbackExecutor, @NonNull DoShareData data);
}
