/*
 * Holds a parsed reply listing gift cards with a count; each card has a kind, bonus points, a used
 * flag, an expiry time and a detail holding a period.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import org.joda.time.DateTime;

import java.util.List;

public class GiftCardsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<GiftCard> items;
    }

    public static class GiftCard {
        /** "ForegiftFree" or "Seasonticket" */
        public String kind;
        public int bonusPoints;
        public boolean isUsed;
        public DateTime expiryTime;
        public Detail detail;
    }

    public static class Detail {
        /** minutes */
        public long period;
    }
}
