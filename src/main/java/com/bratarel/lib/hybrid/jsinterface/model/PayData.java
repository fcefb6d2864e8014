package com.bratarel.lib.hybrid.jsinterface.model;

/** The "data" object of the page's pay() call: the order, the payment service and its order string. */
public class PayData {
    public String payId;
    public String service;
    public String orderString;
}
