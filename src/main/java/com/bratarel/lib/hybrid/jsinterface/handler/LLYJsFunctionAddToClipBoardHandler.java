/*
 * Reads the content string from the call's parameters and passes it, with a callback executor for
 * an integer result, to the subclass's clipboard handling.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.text.TextUtils;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;

import java.util.Map;

/**
 * <b>添加到剪贴板js方法处理</b>
 */
public abstract class LLYJsFunctionAddToClipBoardHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor> {

  public LLYJsFunctionAddToClipBoardHandler() {
    super(PREDEFINED_FUNCTION_NAME_ADD_TO_CLIP_BOARD, LLYJsCallbackResultIntegerExecutor.class);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackResultIntegerExecutor callbackExecutor) throws Throwable {
    String content = (String)functionParamMap.get("content");

    // Missing or empty content skips the subclass and its callback entirely; a non-string value
    // throws ClassCastException, which reaches handleError.
    if (!TextUtils.isEmpty(content)) {
      handleJsFunctionAddToClipBoard(content, callbackExecutor);
    }
  }

  protected abstract void handleJsFunctionAddToClipBoard(String content, LLYJsCallbackResultIntegerExecutor callbackExecutor);
}
