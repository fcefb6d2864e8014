/*
 * Holds the integer codes the login service reports (200 for success, 4xx groups for session,
 * credential, sign-in, verification-code, balance and account-binding failures, 500 for internal
 * errors) and turns a code into user-facing text. The text is not held in code:
 * getErrorMessageByCode builds a string-resource name from the code and resolves it through the
 * application context that LoginLibrary provides, so every code shown to users needs a matching
 * resource entry.
 */
package com.bratarel.loginlib.api.code;

import android.content.Context;
import android.content.res.Resources;

import com.bratarel.loginlib.LoginLibrary;

/**
 * The values are grouped by area: 401–412 session and credential checks, 415–427 payload decoding
 * and sign-in, 430–435 verification codes, 440–442 balance and unlocking, 446–451 account binding.
 * No two constants share a value, so a code can be used directly as a switch label, as ApiRequest
 * does.
 */
public class StatusCode {
    /** 成功 **/
    public static final int SUCCESS = 200;

    /** 通用错误 **/
    public static final int ERROR_COMMON = 400;
    /** 会话认证未传递 **/
    public static final int ERROR_SESSION_MISSING = 401;
    /** 会话过期或无效 **/
    public static final int ERROR_SESSION_EXPIRED = 402;
    /** 尚未登录 **/
    public static final int ERROR_NOT_SIGN_IN = 403;
    /** 无法找到actionName对应的服务或已被删除 **/
    public static final int ERROR_NOT_FOUND = 404;
    /** actionName为undefined或null **/
    public static final int ERROR_ACTION_INVALID = 405;
    /** key为无效或未传递 **/
    public static final int ERROR_KEY_INVALID = 406;
    /** credential为无效或未传递 **/
    public static final int ERROR_CREDENTIAL_INVALID = 407;
    /** credential请求time为无效 **/
    public static final int ERROR_CREDENTIAL_REQUEST_ID_INVALID = 408;
    /** credential应用为无效 **/
    public static final int ERROR_CREDENTIAL_APPLICATION_INVALID = 409;
    /** credential设备类型为无效 **/
    public static final int ERROR_CREDENTIAL_DEVICE_KIND_INVALID = 410;
    /** user profile不存在或未填写完整 **/
    public static final int ERROR_PROFILE_MISSING = 411;
    /** 自动登录失败 **/
    public static final int ERROR_NO_RENEWSESSION = 412;
    /** 服务内部错误 **/
    public static final int ERROR_INTERNAL = 500;

    /** 数据读取错误 **/
    public static final int ERROR_DATA_READING = 415;
    /** RSA解密失败 **/
    public static final int ERROR_RSA_DECRYPTION = 416;
    /** AES解密失败 **/
    public static final int ERROR_AES_DECRYPTION = 417;
    /** Gzip解压缩失败 **/
    public static final int ERROR_GZIP_DECOMPRESS = 418;
    /** json格式化失败 **/
    public static final int ERROR_JSON_FORMAT = 419;
    /** 重复登录 **/
    public static final int ERROR_DULPLICATE_SIGN_IN = 420;
    /** 暂时无法登录 **/
    public static final int ERROR_FORBIDDEN_SIGN_IN = 421;
    /** cloudKey无效 **/
    public static final int ERROR_AES_KEY_INVALID = 422;
    /** 用户不存在 **/
    public static final int ERROR_USER_NOT_EXIST = 423;
    /** 用户密码不正确 **/
    public static final int ERROR_INCORRECT_PASSWORD = 424;
    /** session未过期请勿重登 **/
    public static final int ERROR_SESSION_NOT_EXPIRED = 425;
    /** 用户已被锁定无法登陆 **/
    public static final int ERROR_USER_BLOCKED = 426;
    /** 用户密码错误次数过多 **/
    public static final int ERROR_TOO_MANY_FAILS = 427;

    /** 获取验证码获取过于频繁，请稍后再试 **/
    public static final int ERROR_GET_SMS_CODE_TOO_FAST = 430;
    /** 获取短信验证码失败 **/
    public static final int ERROR_GET_SMS_CODE_FAILURE = 431;
    /** 获取语音验证码失败 **/
    public static final int ERROR_GET_VOICE_CODE_FAILURE = 432;
    /** 获取验证码过于频繁，请稍后再试 **/
    public static final int ERROR_VERIFY_CODE_OVER_LIMIT = 433;
    /** 验证码已过期 **/
    public static final int ERROR_VERIFY_CODE_EXPIRED = 434;
    /** 验证码错误 **/
    public static final int ERROR_VERIFY_CODE_INVALID = 435;

    /** 余额不足 **/
    public static final int ERROR_SHORTAGE_AMOUNT = 440;
    /** 解锁个数不足 **/
    public static final int ERROR_UNLOCKNUM_ACCOUNT = 441;
    /** 车辆未锁车 **/
    public static final int ERROR_UNLOCK_ACCOUNT = 442;

    /** 账户被锁定 **/
    public static final int ERROR_ACCOUNT_LOCKED = 446;
    /** 用户已添加此账号 **/
    public static final int ERROR_ACCOUNT_SERIAL_NUMBER_ADDED = 447;
    /** 待审核的序列号同账号不一致 **/
    public static final int ERROR_ACCOUNT_SERIAL_NUMBER_NOT_PENDING = 448;
    /** 绑定的账户与授权的Session帐号所属类型不同 **/
    public static final int ERROR_ACCOUNT_TYPE_NOT_SAME = 449;
    /** 待审核的账号与授权账号方向相同 **/
    public static final int ERROR_ACCOUNT_TYPE_SAME = 450;
    /** 关联的银行卡信息已经存在 **/
    public static final int ERROR_CARD_EXIST = 451;

    /**
     * Resolves the message by resource name, not by a table in code. For example, errorCode 424
     * looks up the string resource "llloginsdk_error_code_424" in the application's package.
     * LoginLibrary must already hold an application context, or the first line fails.
     */
    public static String getErrorMessageByCode(int errorCode) throws Resources.NotFoundException {
        Context context = LoginLibrary.getInstance().getApplicationContext();
        // getIdentifier returns 0 when no resource has that name; getString(0) then throws
        // Resources.NotFoundException, which is why the method declares it and callers must handle
        // an unknown code.
        int resource = context.getResources().getIdentifier("llloginsdk_error_code_" + errorCode, "string", context.getPackageName());
        return context.getResources().getString(resource);
    }
}
