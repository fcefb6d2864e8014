/*
 * The sale list arrives nested as data.items. Each Item gives a base and an extra period, plus a
 * marked price and an actual price.
 */
package com.renladex.bike.model.response;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * Season tickets on sale. Periods are in days.
 */
public class QuerySeasonTicketReponse extends ResponseModel {
    public Data data;

    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        public long id;
        public double period;
        public double extraPeriod;
        public double markedPrice;
        public double price;
        public boolean isFreeForegift;
    }
}
