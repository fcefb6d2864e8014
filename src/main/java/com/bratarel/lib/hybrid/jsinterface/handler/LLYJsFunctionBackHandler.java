/*
 * Serves the back bridge call by invoking the subclass's handleJsFunctionBack; the parameter map
 * is ignored and no callback is created.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import java.util.Map;

/**
 * <br>
 * <b>退出当前页</b>
 */
public abstract class LLYJsFunctionBackHandler extends LLYJsFunctionHandler {

  public LLYJsFunctionBackHandler() {
    super(PREDEFINED_FUNCTION_NAME_BACK);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap) throws Throwable {
    handleJsFunctionBack();
  }

  protected abstract void handleJsFunctionBack();
}
