package com.renladex.bike.event;

import com.renladex.bike.model.response.UserInfo;

/**
 * A null userInfo means the user signed out.
 */
public class UserInfoUpdatedEvent {
    public UserInfo userInfo;
}
