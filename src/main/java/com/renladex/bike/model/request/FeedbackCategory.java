/*
 * Wraps one FeedbackCategoryKind as the query's only field. newInstance sets it, and passing null
 * leaves the kind null.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Query for GET /feedbackCategories.
 */
public class FeedbackCategory implements RequestModel {
    public FeedbackCategoryKind kind;

    public static FeedbackCategory newInstance(FeedbackCategoryKind kind) {
        FeedbackCategory category = new FeedbackCategory();
        category.kind = kind;
        return category;
    }
}
