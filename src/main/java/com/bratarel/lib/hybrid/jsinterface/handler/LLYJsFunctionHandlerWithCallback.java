/*
 * Builds a fresh callback executor of the given class for each call, gives it the handler's
 * WebView and the callback name from the call's parameters, then passes both to the subclass's
 * two-argument handleJsFunction.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackExecutor;

import java.util.Map;

/**
 * <b>回调方法处理</b>
 */
public abstract class LLYJsFunctionHandlerWithCallback<T extends LLYJsCallbackExecutor> extends LLYJsFunctionHandler {

  private Class<T> clazz;

  public LLYJsFunctionHandlerWithCallback(String functionName, Class<T> clazz) {
    super(functionName);
    this.clazz = clazz;
  }

  @Override 
  public final void handleJsFunction(Map<String, Object> functionParamMap) throws Throwable {
    // The executor class needs an accessible no-argument constructor; otherwise newInstance throws
    // and the call goes to handleError.
    T callbackExecutor = new ExecutorGenerator<>(clazz).newCallbackExecutor();
    // This is null if the handler was never registered through addJsHandler.
    callbackExecutor.setWebView(getWebView());

    // An absent callback key leaves the callback name null.
    String callbackFunctionName = (String)functionParamMap.get("callback");
    callbackExecutor.setCallbackName(callbackFunctionName);

    handleJsFunction(functionParamMap, callbackExecutor);
  }

  protected abstract void handleJsFunction(Map<String, Object> functionParamMap, T callbackExecutor) throws Throwable;

  private static class ExecutorGenerator<T extends LLYJsCallbackExecutor> {

    private Class<T> clazz;

    public ExecutorGenerator(Class<T> clazz) {
      this.clazz = clazz;
    }

    private T newCallbackExecutor() throws Throwable {
      return clazz.newInstance();
    }
  }
}
