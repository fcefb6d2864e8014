/*
 * Holds a parsed reply describing one activity: its id, description and tags, three image strings
 * and an autoInvolved flag.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * A reward-riding activity a bike takes part in.
 */
public class RewardingBikeResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public long id;
        public String description;
        public List<String> tags;
        public String showImg;
        public String rewardingImg;
        public String rewardedImg;
        public boolean autoInvolved;
    }
}
