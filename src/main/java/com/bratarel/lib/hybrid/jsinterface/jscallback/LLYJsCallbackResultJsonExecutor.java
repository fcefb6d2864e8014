/*
 * Reports a boolean to JavaScript as an object: Gson reads the private success field, so true
 * arrives as {"success":true}.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackResultJsonExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(boolean result) {
        super.executeCallback(ResultObject.newInstance(result));
    }

    private static final class ResultObject {

        private boolean success;

        static ResultObject newInstance(boolean result) {
            ResultObject o = new ResultObject();
            o.success = result;
            return o;
        }
    }
}
