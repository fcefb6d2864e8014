/*
 * Serves getCoords by passing only a coordinates callback executor to the subclass; parameters
 * other than the callback name, which the base class reads, are ignored.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetCoordsExecutor;

import java.util.Map;

/**
 * <b>获取坐标js方法处理</b>
 */
public abstract class LLYJsFunctionGetCoordsHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackGetCoordsExecutor> {

  public LLYJsFunctionGetCoordsHandler() {
    super(PREDEFINED_FUNCTION_NAME_GET_COORDS, LLYJsCallbackGetCoordsExecutor.class);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackGetCoordsExecutor callbackExecutor) throws Throwable {
    handleJsFunctionGetCoords(callbackExecutor);
  }

  protected abstract void handleJsFunctionGetCoords(LLYJsCallbackGetCoordsExecutor callbackExecutor);
}
