/*
 * Lists nearby bike Bluetooth devices, showing at most six rows. Each row shows the bike code and
 * a signal icon chosen by RSSI, plus an unlock button that passes the device to the registered
 * listener. Rows alternate grey and white by position. sort reorders the stored items with the
 * device RSSI comparator and redraws, which also decides which six devices make the cut.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;

import java.util.Collections;

public class BluetoothAdapter extends BaseRecyclerViewAdapter<LLBluetoothDevice, BluetoothAdapter.ViewHolder> {

    private ConnetClickListener mConnetClickListener;

    public BluetoothAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolderImp(ViewHolder holder, int position) {
        // Even positions get light grey and odd ones white, e.g. rows 0 and 2 grey, row 1 white.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // The listener is read at bind time, so a listener set later only reaches rows bound after
        // that.
        holder.bindData(getItem(position), mConnetClickListener);
    }

    public void setConnetClickListener(ConnetClickListener connetClickListener) {
        mConnetClickListener = connetClickListener;
    }

    @Override
    public int getItemCount() {
        // Caps the row count at six: 9 devices give 6 rows and 4 give 4, so only the first six in
        // list order are visible.
        return super.getItemCount() < 6 ? super.getItemCount() : 6;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_signal)
        ImageView ivSignal;
        @BindView(R.id.tv_bikeno)
        TextView tvBikeNo;
        @BindView(R.id.tv_unlock)
        TextView unlock;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(LLBluetoothDevice d, ConnetClickListener connetClickListener) {
            tvBikeNo.setText(d.bike.code);
            // -40 dBm or stronger is full and -70 or weaker is low; e.g. -55 falls between them
            // and shows the middle icon.
            if (d.rssi >= -40) {
                ivSignal.setImageResource(R.drawable.signal_full);
            } else if (d.rssi <= -70) {
                ivSignal.setImageResource(R.drawable.signal_low);
            } else {
                ivSignal.setImageResource(R.drawable.signal_mid);
            }
            unlock.setOnClickListener(v -> {if (connetClickListener != null) {connetClickListener.connect(d); } });

        }
    }

    public void sort() {
        // Sorts the list returned by getItems with the RSSI comparator, then refreshes every row
        // so the new order and the six-row cap apply.
        Collections.sort(getItems(), new LLBluetoothDevice.RssiComparator());
        notifyDataSetChanged();
    }

    public interface ConnetClickListener {
        void connect(LLBluetoothDevice d);
    }
}
