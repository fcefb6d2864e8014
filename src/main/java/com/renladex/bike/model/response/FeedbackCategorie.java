package com.renladex.bike.model.response;

import java.util.List;

/**
 * Feedback categories grouped by class; a class's kind names the report screen it belongs to.
 */
public class FeedbackCategorie {
    public List<FeedbackCategoryClass> items;

    public static class FeedbackCategoryClass {
        public String kind;
        public List<Item> items;
    }

    public static class Item {
        public String id;
        public String code;
        public String name;
    }
}
