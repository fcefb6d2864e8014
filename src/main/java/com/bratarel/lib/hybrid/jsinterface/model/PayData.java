package com.bratarel.lib.hybrid.jsinterface.model;

/** The "data" object of the page's pay() call, read by Gson; no handler here reads its fields yet. */
public class PayData {
}
