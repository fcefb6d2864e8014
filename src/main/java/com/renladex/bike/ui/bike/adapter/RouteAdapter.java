/*
 * Binds LocalTrip items from BaseRecyclerViewAdapter into item_route rows. Each row shows the
 * formatted start time, the bike code, the duration from start to stop and the distance. All four
 * come from the trip at that position, through string resources and TimeUtil.
 */
package com.renladex.bike.ui.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.LocalTrip;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.TimeUtil;

/**
 * One row per finished trip: when it started, the bike, how long and how far it went.
 */
public class RouteAdapter extends BaseRecyclerViewAdapter<LocalTrip, RouteAdapter.ViewHolder> {

    public RouteAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_route, parent, false));
    }

    @Override
    public void onBindViewHolderImp(ViewHolder holder, int position) {
        LocalTrip trip = getItem(position);
        // A trip with no start time shows an empty start field instead of a formatted null. The
        // duration line below gets the raw start and stop values, null or not.
        holder.tvStartTime.setText(trip.startedAt == null ? "" : TimeUtil.getFormattedTime(trip.startedAt, TimeUtil.FORMAT_PATTERN_2));
        holder.tvBikeCode.setText(context.getString(R.string.route_bike_code, trip.bikeCode));
        holder.tvDuration.setText(TimeUtil.formatDuration(context, trip.startedAt, trip.stoppedAt));
        // distance is passed as it stands into the route_distance format.
        holder.tvDistance.setText(context.getString(R.string.route_distance, trip.distance));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder in the constructor, so binding only sets text.
         */
        final TextView tvStartTime;
        final TextView tvBikeCode;
        final TextView tvDuration;
        final TextView tvDistance;

        ViewHolder(View itemView) {
            super(itemView);
            tvStartTime = (TextView) itemView.findViewById(R.id.tv_start_time);
            tvBikeCode = (TextView) itemView.findViewById(R.id.tv_bikecode);
            tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }
}
