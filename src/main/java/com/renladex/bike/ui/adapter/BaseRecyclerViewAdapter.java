/*
 * Keeps the rows in its own list: addItems() appends to it and clear() empties it, and each is
 * followed by a full notifyDataSetChanged(). onBindViewHolder lets the subclass fill the row, then
 * sets a click listener. That listener reports the bound position to the item click listener, if
 * one is set.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. Subclasses bind rows in onBindViewHolderImp; a tap on a
 * row reports its position to the item click listener.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    /**
     * getItems() returns this same list, so edits made through it change the adapter's data
     * without notifying it.
     */
    private final List<T> items = new ArrayList<>();
    private RecyclerViewOnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public abstract void onBindViewHolderImp(VH holder, int position);

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        onBindViewHolderImp(holder, position);
        // The reported position is the one captured at this row's last bind.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from the ArrayList.
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Appends the items (null adds nothing) and redraws.
     */
    public void addItems(List<T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(int pos);
    }
}
