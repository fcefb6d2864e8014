package com.renladex.bike.model.response;

import com.renladex.bike.model.common.JumpKindData;

/**
 * An entry of the activities centre; kind and data say where a tap leads (as for Ads).
 */
public class ActivityItem {
    public String kind;
    public JumpKindData data;
}
