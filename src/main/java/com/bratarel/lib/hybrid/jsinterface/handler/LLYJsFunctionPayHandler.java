/*
 * Converts the call's data parameter into PayData and hands it, with a pay callback executor, to
 * the subclass.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackPayExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.PayData;

import java.util.Map;

/**
 * <b>支付</b>
 */
public abstract class LLYJsFunctionPayHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackPayExecutor> {

  private final Gson gson = new Gson();

  public LLYJsFunctionPayHandler() {
    super(PREDEFINED_FUNCTION_NAME_PAY, LLYJsCallbackPayExecutor.class);
  }

  @Override
  public final void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackPayExecutor callbackExecutor) throws Throwable {
    Object dataObject = functionParamMap.get("data");
    // Round-trips through JSON so whatever structure the map holds under data is bound to
    // PayData's fields; a missing data key serialises to null, fromJson returns null, and the
    // subclass is not called.
    String dataString = gson.toJson(dataObject);
    PayData data = gson.fromJson(dataString, PayData.class);
    if (data != null) {
      handleJsFunctionPay(data, callbackExecutor);
    }
  }

  protected abstract void handleJsFunctionPay(@NonNull PayData data, LLYJsCallbackPayExecutor callbackExecutor);
}
