/*
 * Sends API requests that carry the library's current session id. Construction attaches it as a
 * "sessionId" header unless the flag is true. Reading the URL swaps any sessionId query value for
 * the current one. makeCredentialRequestId adds a JSON "Credential" header for non-GET methods,
 * taking the identity from a sign-in body, the signed-in mobile or the device id, in that order,
 * and then sets the session id header again.
 */
package com.bratarel.loginlib.api.request;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Credential;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.request.SignIn;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DeviceUtil;
import com.bratarel.loginlib.util.JSONParser;

public class SessionIdHeaderRequest<T extends ResponseModel> extends ApiRequest<T>{

	public static final String KEY_SESSION_ID = "sessionId";

	public SessionIdHeaderRequest(int method, String url, RequestModel model,
			Class<T> clazz, ApiCallback<T> callback) {
		// Defaults the flag to false, so the session id header is handled at construction.
		this(method, url, model, clazz, callback, false);
	}
	
	public SessionIdHeaderRequest(int method, String url, RequestModel model,
			Class<T> clazz, ApiCallback<T> callback, @Deprecated boolean bSecurity) {
		super(method, url, model, clazz, callback);
		if (!bSecurity) {
			addSessionIdToHeader();
		}
	}
	
	/**
	 * 添加当前 sessionId 请求头,没有 sessionId 时移除该请求头
	 */
	private void addSessionIdToHeader() {
		String sessionId = LoginLibrary.getInstance().getSessionId();
		try {
			// With no stored session id, the header is removed instead of being sent empty.
			if (!TextUtils.isEmpty(sessionId)) {
				super.addHeader(SessionIdHeaderRequest.KEY_SESSION_ID,
						sessionId);
			} else {
				super.getHeaders().remove(SessionIdHeaderRequest.KEY_SESSION_ID);
			}
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		if (!TextUtils.isEmpty(url)) {
			try {
				// The query value is replaced with the id stored now, so a request built before a
				// renewal is sent with the current id. For example, "a?sessionId=old&x=1" becomes
				// "a?sessionId=new&x=1".
				if (url.contains(KEY_SESSION_ID)) {
					Uri uri = Uri.parse(url);
					String paramValue = uri.getQueryParameter(KEY_SESSION_ID);
					String sid = LoginLibrary.getInstance().getSessionId();
					url = url.replace(KEY_SESSION_ID + "=" + paramValue,
							KEY_SESSION_ID + "=" + sid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	public void makeCredentialRequestId(int method) {
		if (method != Method.GET) {
			Credential cred = Credential.newCredentialDefault();
			// A sign-in body supplies the credential being submitted, and its kind is sent as the
			// enum name.
			if (model != null && model instanceof SignIn && ((SignIn) model).isSignIn()) {
				cred.kind = ((SignIn) model).credential.kind.name();
				cred.id = ((SignIn) model).credential.code;
			} else if (LoginLibrary.getInstance().isUserSignedIn()) {
				cred.kind = "Mobile";
				cred.id = LoginLibrary.getInstance().getUserLoginMobile();
			} else {
				cred.kind = "DeviceSN";
				cred.id = DeviceUtil.getUniqueId();
			}
			try {
				addHeader("Credential", JSONParser.toJson(cred));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs for every method, GET included.
		addHeader(KEY_SESSION_ID,
				LoginLibrary.getInstance().getSessionId());
	}
	
}
