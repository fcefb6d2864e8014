/*
 * Holds a login code, an optional password and a credential kind for request bodies.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;

public class MemberCredential implements RequestModel {
	public String code;
	public String password;
	public MemberCredentialKind kind;

    public MemberCredential(String code) {
        // Code-only credential, with the password left null.
        this(code, null);
    }

	public MemberCredential(String code, String password) {
		this.code = code;
		this.password = password;
		// Without an explicit kind, the kind configured on the LoginLibrary instance is read at
		// construction.
		kind = LoginLibrary.getInstance().getMemberCredentialKind();
	}

    public MemberCredential(String code, String password, MemberCredentialKind kind) {
        this.code = code;
        this.password = password;
        this.kind = kind;
    }

}
