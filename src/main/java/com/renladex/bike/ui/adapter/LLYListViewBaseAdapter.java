package com.renladex.bike.ui.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the adapters shown in LLYListView and the other pull-to-refresh lists.
 */
public abstract class LLYListViewBaseAdapter extends BaseAdapter {
}
