/*
 * Body for paying money into an account of a given kind (credit, foregift or a parking fine), with
 * an amount and a payment method. The factories differ only in which optional fields they fill.
 * When not passed, reason and id stay 0 and cityCode stays null.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Deposit implements RequestModel {
    public Kind kind;

    /**
     * The amount is kept as text, so its format is whatever the caller passes; nothing here parses
     * or checks it.
     */
    public String amount;

    public PaymentMehod paymentMethod;

    public int reason;

    public long id;

    public String cityCode;

    /**
     * This enum is also the type of AppSettings.Payment.code, so a method listed in the settings
     * can be passed straight into these factories.
     */
    public enum PaymentMehod {
        Alipay,         //支付宝

        WeChatApp,      //微信

        PayPal,

        WeChatOA,
    }

    public enum Kind {
        Credit,         //信用金

        Foregift,

        ParkingFine,
    }

    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMethod) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.paymentMethod = paymentMethod;
        return deposit;
    }

    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMethod, int reason) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.paymentMethod = paymentMethod;
        deposit.reason = reason;
        return deposit;
    }

    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMethod, String cityCode) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.paymentMethod = paymentMethod;
        deposit.cityCode = cityCode;
        return deposit;
    }

    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMethod, int reason, String cityCode) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.paymentMethod = paymentMethod;
        deposit.reason = reason;
        deposit.cityCode = cityCode;
        return deposit;
    }

    /**
     * This overload has the same shape as the reason-and-city one except for long versus int. An
     * int argument therefore selects that other overload; pass a long value such as 5L to set id.
     */
    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMethod, long id, String cityCode) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.paymentMethod = paymentMethod;
        deposit.id = id;
        deposit.cityCode = cityCode;
        return deposit;
    }

    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMethod, int reason, long id, String cityCode) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.paymentMethod = paymentMethod;
        deposit.reason = reason;
        deposit.id = id;
        deposit.cityCode = cityCode;
        return deposit;
    }
}
