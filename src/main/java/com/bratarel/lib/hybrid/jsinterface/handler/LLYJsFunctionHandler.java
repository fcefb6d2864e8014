package com.bratarel.lib.hybrid.jsinterface.handler;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.util.Logger;

import java.util.Map;

/**
 * <br>
 * <b>Js方法处理，实现此类或继承子类对js发起的方法进行处理</b>
 */
public abstract class LLYJsFunctionHandler {

  /**
   * <h3>打开新页面</h3>
   * <pre>
   * 参数名称 参数类型 备注
   * url String 要打开的URL地址
   * title String 页面标题
   * token String 用户访问token
   * header Bool 是否显示页眉标题, true:显示, false:不显示
   * footerBar Bool 是否显示footBar, true:显示, false:不显示
   * </pre>
   */
  public static final String PREDEFINED_FUNCTION_NAME_OPEN_PAGE = "openPage";

  /**
   * <h3>显示本地页面</h3>
   */
  public static final String PREDEFINED_FUNCTION_NAME_SHOW_NATIVE_PAGE = "showNativePage";

  /**
   * <h3>支付</h3>
   * <pre>
   * 支付参数放在 data 字段中
   * </pre>
   */
  public static final String PREDEFINED_FUNCTION_NAME_PAY = "pay";

  /**
   * <h3>用户登录</h3>
   */
  public static final String PREDEFINED_FUNCTION_NAME_USER_LOGIN = "userLogin";

  /**
   * <h3>获取用户的token</h3>
   */
  public static final String PREDEFINED_FUNCTION_NAME_GET_USER_TOKEN = "getUserToken";

  /**
   * <h3>添加到剪贴板</h3>
   */
  public static final String PREDEFINED_FUNCTION_NAME_ADD_TO_CLIP_BOARD = "addToClipBoard";

  /**
   * <h3>定位</h3>
   */
  public static final String PREDEFINED_FUNCTION_NAME_GET_COORDS = "getCoords";

  /**
   * <h3>分享</h3>
   * <pre>
   * 参数名称	参数类型	备注
   * url	String	Url地址
   * pic	String	Logo图标地址
   * title	String	Title 标题
   * desp	String	描述
   * </pre>
   */
  public static final String PREDEFINED_FUNCTION_NAME_DO_SHARE = "doShare";

  /**
   * <h3>后退</h3>
   */
  public static final String PREDEFINED_FUNCTION_NAME_BACK = "back";

  private String functionName;
  private WebView webView;
  
  /**
   * 构造方法
   * 
   * @param functionName 需要处理的js方法名称
   */
  public LLYJsFunctionHandler(String functionName) {
    if (TextUtils.isEmpty(functionName)) {
      throw new IllegalArgumentException("functionName must not be empty.");
    }
    
    this.functionName = functionName;
  }
  
  /**
   * 获取已注册的Handler响应的Js处理函数名
   * 
   * @return js方法名称
   */
  public String getFunctionName() {
    return functionName;
  }

  public WebView getWebView() {
    return webView;
  }

  public void setWebView(WebView webView) {
    this.webView = webView;
  }
  
  /**
   * 处理js方法请求
   * 
   * @param functionParamMap js方法参数
   */
  public abstract void handleJsFunction(Map<String, Object> functionParamMap) throws Throwable;
  
  /**
   * 处理执行异常
   * 
   * @param functionName js方法名称
   * @param functionParamMap js方法参数
   * @param e 异常
   */
  public void handleError(String functionName, Map<String, Object> functionParamMap, Throwable e) {
    Logger.w("Error handling Js function " + functionName + "(" + functionParamMap + ")\n" + Log.getStackTraceString(e));
  }
}
