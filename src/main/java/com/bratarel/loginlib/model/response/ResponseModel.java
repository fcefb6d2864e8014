package com.bratarel.loginlib.model.response;

import java.util.Map;

/** Common envelope of every API response: {success, statusCode, message}. */
public class ResponseModel {
    public boolean success;
    public int statusCode;
    public String message;
    /** HTTP response headers, set after parsing; not part of the JSON. */
    public transient Map<String, String> headers;
}
