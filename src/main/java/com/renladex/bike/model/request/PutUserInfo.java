/*
 * Body for updating a user's profile and identity details, with any number of photo URLs.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

import java.util.ArrayList;
import java.util.List;

public class PutUserInfo implements RequestModel {

    public String photoUrl;

    public String nickName;

    public String password;

    public String idCardNo;

    public String realName;

    public boolean isRealNameVerified;

    public String IdKind;

    public List<String> photoUrls;

    public PutUserInfo() {
        // Starts with an empty list so callers can add URLs without a null check.
        this.photoUrls = new ArrayList<>();
    }

}
