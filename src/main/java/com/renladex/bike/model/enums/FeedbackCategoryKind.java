package com.renladex.bike.model.enums;

/**
 * Feedback category lists the server keeps: fault reports, fault reports during free rides, tip-offs.
 */
public enum FeedbackCategoryKind {
    Failure, FailureFree, TipOff
}
