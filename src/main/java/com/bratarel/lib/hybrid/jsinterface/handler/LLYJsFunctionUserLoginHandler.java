/*
 * Serves userLogin by passing only a login callback executor to the subclass; apart from the
 * callback name read by the base class, parameters are ignored.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackUserLoginExecutor;

import java.util.Map;

/**
 * <b>用户登录</b>
 */
public abstract class LLYJsFunctionUserLoginHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackUserLoginExecutor> {

  public LLYJsFunctionUserLoginHandler() {
    super(PREDEFINED_FUNCTION_NAME_USER_LOGIN, LLYJsCallbackUserLoginExecutor.class);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackUserLoginExecutor callbackExecutor) throws Throwable {
    handleJsFunctionUserLogin(callbackExecutor);
  }

  protected abstract void handleJsFunctionUserLogin(LLYJsCallbackUserLoginExecutor callbackExecutor);
}
