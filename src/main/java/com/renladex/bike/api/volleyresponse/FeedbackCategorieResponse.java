/*
 * Holds a parsed reply whose data field is a single FeedbackCategorie object.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.FeedbackCategorie;
import com.bratarel.loginlib.model.response.ResponseModel;

public class FeedbackCategorieResponse extends ResponseModel {
    public FeedbackCategorie data;
}
