/*
 * Batches feedback items. Each item pairs a category item id with a bike code, a description and
 * photo URLs. Calling instance with no arguments gives an empty array, not null.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.annotation.RequestModelArray;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

/**
 * Sent as a bare JSON array of items (RequestModelArray).
 */
@RequestModelArray
public class FeedbakRequest implements RequestModel {
    public FeedBackRequestItem[] items;

    public static FeedbakRequest instance(FeedBackRequestItem... items) {
        FeedbakRequest request = new FeedbakRequest();
        // Keeps the caller's array itself, so later changes to that array show in the request.
        request.items = items;
        return request;
    }

    public static class FeedBackRequestItem {
        public String categoryItemId;

        public String bikeCode;

        public String description;

        public List<String> photoUrls;
    }
}
