/*
 * Reports a boolean to JavaScript as a number: true becomes 1 and false becomes 0.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackResultIntegerExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(boolean result) {
        super.executeCallback(result ? 1 : 0);
    }
}
