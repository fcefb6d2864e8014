/*
 * Passes the page's token parameter and a token callback executor to the subclass.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetUserTokenExecutor;

import java.util.Map;

/**
 * <b>获取用户token js方法处理</b>
 */
public abstract class LLYJsFunctionGetUserTokenHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackGetUserTokenExecutor> {

  public LLYJsFunctionGetUserTokenHandler() {
    super(PREDEFINED_FUNCTION_NAME_GET_USER_TOKEN, LLYJsCallbackGetUserTokenExecutor.class);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackGetUserTokenExecutor callbackExecutor) throws Throwable {
    // A missing token key gives null, which is passed through unchanged; a non-string value throws
    // ClassCastException before the subclass runs.
    String webToken = (String)functionParamMap.get("token");
    handleJsFunctionGetUserToken(callbackExecutor, webToken);
  }

  protected abstract void handleJsFunctionGetUserToken(LLYJsCallbackGetUserTokenExecutor callbackExecutor, String webToken);
}
