/*
 * A page of messages whose items are Serializable, so a single item can go into a Bundle or Intent
 * extra on its own.
 */
package com.renladex.bike.model.response;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.List;

/**
 * A page of system messages.
 */
public class Message {
    public List<Item> items;

    public static class Item implements Serializable {
        public String id;
        public boolean isRead;
        public String title;
        public String content;
        public DateTime createdAt;
    }
}
