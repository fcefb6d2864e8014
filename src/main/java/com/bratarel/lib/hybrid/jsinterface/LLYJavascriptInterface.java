/*
 * Exposes a set of named methods to page JavaScript as one bridge object and routes each call to
 * registered native handlers by method name. Each @JavascriptInterface method reads its own method
 * name from the stack. It turns its arguments into a parameter map, either parsed from a JSON
 * string, built from positional arguments, or left empty, and posts the call to the main thread.
 * There the current page's host is checked against the trusted list, and every registered handler
 * whose function name matches runs in turn. Call addToWebView to expose the bridge,
 * setTrustedHosts before any call can pass, and addJsHandler for each function to be served.
 */
package com.bratarel.lib.hybrid.jsinterface;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionHandler;
import com.bratarel.lib.hybrid.util.JSONUtils;
import com.bratarel.lib.hybrid.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LLYJavascriptInterface {

  /**
   * One shared map is passed for calls without arguments and for JSON that is null or fails to
   * parse, so a handler that changes it changes what later calls receive.
   */
  private static final Map<String, Object> EMPTY_FUNCTION_PARAM_MAP = new HashMap<>();

  public static final String JS_OBJECT_NAME = "proxyBridge";

  /**
   * Created on the first addJsHandler call; while it is null, a trusted call is silently ignored.
   */
  private ArrayList<LLYJsFunctionHandler> mJsHandlers;

  private final WebView mWebView;

  /**
   * Starts empty, so every call is dropped as untrusted until setTrustedHosts supplies at least
   * one host.
   */
  private String[] mTrustedHosts = {};

  public static void setLoggingEnabled(boolean enabled) {
    Logger.setDebuggable(enabled);
  }

  public LLYJavascriptInterface(@NonNull WebView webView) {
    mWebView = webView;
  }

  @JavascriptInterface
  public void back() {
    // Depth 1 is the frame that called getCallingMethodName, so the dispatched name is this
    // method's own name, "back"; renaming a bridge method changes which handler receives it.
    String functionName = getCallingMethodName(1);
    // The no-argument form sends the shared empty map.
    handleJsFunctionOnMainThread(functionName);
  }

  @JavascriptInterface
  public void openPage(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void showNativePage(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void pay(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void userLogin(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void getUserToken(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void addToClipBoard(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void getCoords(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void doShare(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void configure(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void setShareOptions(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void setRefreshDelegate(String rawJson) {
    // Only logs the raw argument as deprecated; the call is still dispatched like any other.
    Logger.w("[Deprecated] " + rawJson);
    
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void endRefreshing(String rawJson) {
    Logger.w("[Deprecated] " + rawJson);
    
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void downapp(String downloadUrl, String appId, String iconUrl) {
    String functionName = getCallingMethodName(1);
    // Positional arguments become a map under fixed keys, which are the keys handlers read; null
    // arguments are stored as null values.
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("downloadUrl", downloadUrl);
    paramMap.put("appId", appId);
    paramMap.put("iconUrl", iconUrl);
    handleJsFunctionOnMainThread(functionName, paramMap);
  }

  @JavascriptInterface
  public void openAppDetail(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void showWifiPassword() {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName);
  }

  @JavascriptInterface
  public void startApp(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void getScannedWifiList() {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName);
  }

  @JavascriptInterface
  public void connectWifi(int wifiId, String ssid, String password, String mac, int hotspotResource) {
    String functionName = getCallingMethodName(1);
    Map<String, Object> paramMap = new HashMap<>();
    // Int arguments are stored boxed as Integer.
    paramMap.put("wifiId", wifiId);
    paramMap.put("ssid", ssid);
    paramMap.put("password", password);
    paramMap.put("mac", mac);
    paramMap.put("hotspotResource", hotspotResource);
    handleJsFunctionOnMainThread(functionName, paramMap);
  }

  @JavascriptInterface
  public void switchWifi(int switchStatus) {
    String functionName = getCallingMethodName(1);
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("switchStatus", switchStatus);
    handleJsFunctionOnMainThread(functionName, paramMap);
  }

  @JavascriptInterface
  public void beginGet(int wifiId) {
    String functionName = getCallingMethodName(1);
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("wifiId", wifiId);
    handleJsFunctionOnMainThread(functionName, paramMap);
  }

  @JavascriptInterface
  public void wifiStatus() {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName);
  }

  @JavascriptInterface
  public void exitDrawLots() {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName);
  }

  @JavascriptInterface
  public void groupChat() {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName);
  }

  @JavascriptInterface
  public void viewAd(int type, String target) {
    String functionName = getCallingMethodName(1);
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("type", type);
    paramMap.put("target", target);
    handleJsFunctionOnMainThread(functionName, paramMap);
  }

  @JavascriptInterface
  public void sendTrackInfo(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void getWifis(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void checkWifi(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void openWebView(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void openView(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void openHomePage(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @JavascriptInterface
  public void loadFromCacheOrDownload(String rawJson) {
    String functionName = getCallingMethodName(1);
    handleJsFunctionOnMainThread(functionName, rawJson);
  }

  @SuppressLint("AddJavascriptInterface")
  public void addToWebView() {
    // Registers this object under the name proxyBridge, so page scripts call, for example,
    // proxyBridge.openPage(json).
    mWebView.addJavascriptInterface(this, JS_OBJECT_NAME);
  }

  /**
   * Hosts whose pages may call the bridge; calls made while any other page is shown are dropped.
   */
  public void setTrustedHosts(String... hosts) {
    // Replaces the whole list rather than adding to it; calling with no arguments makes every page
    // untrusted again.
    mTrustedHosts = hosts;
  }

  private boolean isTrustedPage() {
    // A null URL gives a null host, which equalsIgnoreCase never matches, so a WebView with no
    // page loaded is untrusted.
    String url = mWebView.getUrl();
    String host = url == null ? null : Uri.parse(url).getHost();
    for (String trustedHost : mTrustedHosts) {
      // Matches the exact host only, ignoring case: a subdomain of a listed host, or a null entry,
      // never matches.
      if (trustedHost != null && trustedHost.equalsIgnoreCase(host)) {
        return true;
      }
    }
    return false;
  }

  protected WebView getWebView() {
    return mWebView;
  }

  private String getCallingMethodName(int depth) {
    StackTraceElement[] stacks = new Throwable().getStackTrace();
    // Clamps the index to the last frame, so a depth past the end of the stack returns the
    // outermost method instead of throwing.
    int index = depth >= stacks.length ? stacks.length - 1 : depth;
    StackTraceElement currentStack = new Throwable().getStackTrace()[index];
    String methodName = currentStack.getMethodName();

    return methodName;
  }

  public void addJsHandler(LLYJsFunctionHandler jsHandler) {
    if (mJsHandlers == null) {
      mJsHandlers = new ArrayList<>();
    }

    if (jsHandler != null) {
      // Gives the handler this bridge's WebView, which callback executors later receive through
      // getWebView.
      jsHandler.setWebView(mWebView);
    }

    // A null handler is still added to the list; dispatch skips it.
    mJsHandlers.add(jsHandler);
  }

  public void removeJsHandler(LLYJsFunctionHandler jsHandler) {
    if (mJsHandlers != null) {
      mJsHandlers.remove(jsHandler);
    }
  }

  public void clearJsHandlers() {
    if (mJsHandlers != null) {
      mJsHandlers.clear();
    }
  }

  private void handleJsFunctionOnMainThread(String functionName) {
    handleJsFunctionOnMainThread(functionName, EMPTY_FUNCTION_PARAM_MAP);
  }

  private void handleJsFunctionOnMainThread(String functionName, String functionParamJson) {
    Logger.d("ProxyBridge js function called: " + functionName + "(" + functionParamJson + ").");
    Map<String, Object> functionParamMap;
    try {
      // A null string maps to the empty map; a string that is not a JSON object throws and is
      // handled below.
      functionParamMap = functionParamJson != null ? JSONUtils.jsonToMap(new JSONObject(functionParamJson)) : EMPTY_FUNCTION_PARAM_MAP;
    } catch (Throwable t) {
      // A parse failure does not stop the call: the handler still runs with no parameters, and the
      // stack trace is logged.
      functionParamMap = EMPTY_FUNCTION_PARAM_MAP;
      Logger.w(Log.getStackTraceString(t));
    }
    handleJsFunctionOnMainThread(functionName, functionParamMap);
  }

  /**
   * Bound to the main looper, so handler code and WebView access run on the UI thread rather than
   * the background thread the WebView uses for bridge calls.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private void handleJsFunctionOnMainThread(final String functionName, @NonNull final Map<String, Object> functionParamMap) {
    // The bridge method returns to JavaScript before the handler runs, so results can only reach
    // the page through callbacks.
    handler.post(new Runnable() {
      @Override
      public void run() {
        handleJsFunction(functionName, functionParamMap);
      }
    });
  }
  
  private void handleJsFunction(String functionName, @NonNull Map<String, Object> functionParamMap) {
    // The host is read when the posted task runs, so it reflects the page shown at that moment,
    // which may differ from the page that made the call if navigation happened in between.
    if (!isTrustedPage()) {
      Logger.w("ProxyBridge js function " + functionName + " called from an untrusted page, dropped.");
      return;
    }
    if (mJsHandlers != null) {
      boolean isHandlerAvailable = false;
      // Every matching handler runs, in registration order; a failure in one is passed to its own
      // handleError and does not stop the rest.
      for (LLYJsFunctionHandler jsHandler : mJsHandlers) {
        if (jsHandler != null && jsHandler.getFunctionName().equals(functionName)) {
          isHandlerAvailable = true;
          try {
            jsHandler.handleJsFunction(functionParamMap);
          } catch (Throwable t) {
            jsHandler.handleError(functionName, functionParamMap, t);
          }
        }
      }

      // Warns only when handlers exist but none match; with no list at all, nothing is logged.
      if (!isHandlerAvailable) {
        Logger.w("JsHandler with function name: " + functionName + " has not be set.");
      }
    }
  }
}
