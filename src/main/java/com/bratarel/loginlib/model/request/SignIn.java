/*
 * Request body for the sign-in endpoint. Every factory attaches a fresh Device and the library's
 * application value, and the chosen factory sets the kind. SignIn carries a credential,
 * AnonymousSignIn carries neither credential nor session id, and Renew carries the session id to
 * renew. isSignIn lets SessionIdHeaderRequest pick this body's credential for its Credential
 * header.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.Device;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.SignInKind;

public class SignIn implements RequestModel {
	public String sessionId;
	public SignInKind kind;
	public Device device;
	public MemberCredential credential;
	public String application;
		
	/**
	 * 用户使用手机号码和密码登录
	 */
	public static SignIn newInstance(String mobile, String password) {
		Device device = Device.newInstance();
		MemberCredential credential = new MemberCredential(mobile, password);
		return new SignIn(SignInKind.SignIn, device, credential, LoginLibrary.getInstance().sApplication, null);
	}

    /**
     * Same as the password factory, except that the credential kind comes from the caller instead
     * of the library.
     */
    public static SignIn newInstance(String mobile, String password, MemberCredentialKind kind) {
        Device device = Device.newInstance();
        MemberCredential credential = new MemberCredential(mobile, password, kind);
        return new SignIn(SignInKind.SignIn, device, credential, LoginLibrary.getInstance().sApplication, null);
    }

	/**
	 * 未登录状态
	 */
	public static SignIn newInstance() {
		Device device = Device.newInstance();
		return new SignIn(SignInKind.AnonymousSignIn, device, null, LoginLibrary.getInstance().sApplication, null);
	}

    /**
     * 更新sessionId
     */
    public static SignIn newInstance(String sessionId) {
        Device device = Device.newInstance();
        // The credential is null here, so only the session id and device identify the caller.
        return new SignIn(SignInKind.Renew, device, null, LoginLibrary.getInstance().sApplication, sessionId);
    }
	
	private SignIn() {
		
	}

	private SignIn(SignInKind kind, Device device, MemberCredential credential, 
			String application, String sessionId) {
		this.kind = kind;
		this.device = device;
		this.credential = credential;
		this.application = application;
        this.sessionId = sessionId;
	}
	
	/**
	 * 是否为用户登录操作
	 */
	public boolean isSignIn() {
		// True only for the two password factories; the anonymous and renew bodies return false.
		return kind == SignInKind.SignIn;
	}
}
