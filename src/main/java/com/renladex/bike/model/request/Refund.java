/*
 * The two factories fill disjoint sets of fields. One sets only reason; the other sets everything
 * except reason. A Refund built by either one never mixes the two kinds.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.RefundReferenceKind;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

/**
 * A foregift refund (reason only) or a refund of a referenced bill with amount, remark and photos.
 */
public class Refund implements RequestModel {
    public String reason;

    public String referenceId;

    public RefundReferenceKind referenceKind;

    /**
     * The amount travels as a String and is not checked here, so its format is up to the caller.
     */
    public String amount;

    public String remark;

    public List<String> photoUrls;

    public static Refund newInstance(String reason) {
        Refund refund = new Refund();
        refund.reason = reason;
        return refund;
    }

    /**
     * All five values are stored as given, and photoUrls keeps the caller's list.
     */
    public static Refund newInstance(String referenceId, RefundReferenceKind referenceKind, String amount, String remark, List<String> photoUrls) {
        Refund refund = new Refund();
        refund.referenceId = referenceId;
        refund.referenceKind = referenceKind;
        refund.amount = amount;
        refund.remark = remark;
        refund.photoUrls = photoUrls;
        return refund;
    }
}
