/*
 * Passes a session id to JavaScript as one quoted and escaped string literal.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackUserLoginExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(String sessinId) {
        super.executeCallback(sessinId);
    }

}
