package com.renladex.bike.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Billing rules of all franchisees. Durations are in seconds.
 */
public class RentalBillingRules {
    public List<Item> items;

    public static class Item {
        public String code;
        public String name;
        /** price of one unitLength */
        public double unitPrice;
        public int unitLength;
        public int bikeKind;
        public long franchiseeId;
        /** a package paid in advance; false for the pay-per-ride rule */
        public boolean needPrepay;
        public boolean isEnable;
        /** price tiers after the base units, each from its exceededDuration on */
        public List<BillRuleItem> billRuleItems;
    }

    public static class BillRuleItem implements Serializable, Comparable<BillRuleItem> {
        public double unitPrice;
        public int exceededDuration;
        public int unitInterval;

        @Override
        public int compareTo(BillRuleItem other) {
            return exceededDuration - other.exceededDuration;
        }
    }

    public static Item getRentalBillingRule(List<Item> items, String code) {
        if (items != null) {
            for (Item item : items) {
                if (item.code != null && item.code.equalsIgnoreCase(code)) return item;
            }
        }
        return null;
    }

    /**
     * The pay-per-ride rule of the franchisee for the bike kind; isEnable asks for an enabled one.
     */
    public static Item getRentalBillingRule(List<Item> items, long franchiseeId, int bikeKind, boolean isEnable) {
        if (items != null) {
            for (Item item : items) {
                if (item.franchiseeId == franchiseeId && item.bikeKind == bikeKind && !item.needPrepay
                        && (!isEnable || item.isEnable)) return item;
            }
        }
        return null;
    }

    /**
     * The enabled packages, without the pay-per-ride rules.
     */
    public static List<Item> getEnableAndExCludeRules(List<Item> items) {
        List<Item> rules = new ArrayList<>();
        if (items != null) {
            for (Item item : items) {
                if (item.isEnable && item.needPrepay) rules.add(item);
            }
        }
        return rules;
    }
}
