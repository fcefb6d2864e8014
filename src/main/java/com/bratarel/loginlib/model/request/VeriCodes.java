/*
 * Request body asking for a verification code to be sent. Each factory sets the delivery kind
 * (SMS, Email or Voice) and fills only the matching mobile or email field, leaving the other null.
 * The image code the caller passes in is stored as veriCode.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeKind;

public class VeriCodes implements RequestModel {

    /**
     * Read from the library singleton each time an instance is created, not once per class.
     */
    public String application = LoginLibrary.getInstance().sApplication;
    public MemberVeriCodeKind kind;
    public String mobile;
    public String email;
    public MemberVeriCodeBusinessKind businessKind;
    public String veriCode;

    public static VeriCodes newMobileInstance(String mobile, String imgCode, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes veriCodes = new VeriCodes();
        veriCodes.mobile = mobile;
        veriCodes.kind = MemberVeriCodeKind.SMS;
        veriCodes.businessKind = businessKind;
        // The image code typed by the user goes into veriCode.
        veriCodes.veriCode = imgCode;
        return veriCodes;
    }

    public static VeriCodes newEmailInstance(String email, String imgCode, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes veriCodes = new VeriCodes();
        veriCodes.email = email;
        veriCodes.kind = MemberVeriCodeKind.Email;
        veriCodes.businessKind = businessKind;
        veriCodes.veriCode = imgCode;
        return veriCodes;
    }

    /**
     * Voice delivery uses the mobile field, like SMS, and differs only in kind.
     */
    public static VeriCodes newVoiceInstance(String mobile, String imgCode, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes veriCodes = new VeriCodes();
        veriCodes.mobile = mobile;
        veriCodes.kind = MemberVeriCodeKind.Voice;
        veriCodes.businessKind = businessKind;
        veriCodes.veriCode = imgCode;
        return veriCodes;
    }

}
