package com.bratarel.loginlib.model.request;

/** Marker for objects sent as a JSON request body. */
public interface RequestModel {
}
