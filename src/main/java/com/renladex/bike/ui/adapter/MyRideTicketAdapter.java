/*
 * Binds a list of ride-ticket records to ListView rows, reusing each inflated row through a Holder
 * kept in the row's tag. getCount and getItem treat a null or empty list as having no rows, and
 * getView reads each record through getItem. The ticket's status string then picks the background,
 * the stamp, the first label and which timestamp is shown. Every status builds the same area text
 * from the ticket's area list. The amount is drawn large in front of the liandou unit text.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RideTicketItem;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;

import java.util.List;

public class MyRideTicketAdapter extends LLYListViewBaseAdapter {
  /**
   * The list passed in is kept by reference, and getCount and getItem read it afresh on each call.
   */
  private List<RideTicketItem> mItems;
  private Context mContext;

  public MyRideTicketAdapter(Context context, List<RideTicketItem> items) {
    mContext = context;
    mItems = items;
  }

  @Override public int getCount() {
    // A null or empty list reports zero rows, so the ListView requests no views at all.
    return ListUtil.isEmpty(mItems) ? 0 : mItems.size();
  }

  @Override public Object getItem(int position) {
    // Returns null instead of indexing into an empty list. getView binds nothing when it gets
    // null, and positions are not otherwise range-checked.
    return ListUtil.isEmpty(mItems) ? null : mItems.get(position);
  }

  @Override public long getItemId(int position) {
    // The position doubles as the id, so ids follow list order rather than the ticket itself.
    return position;
  }

  /**
   * Inflates and caches the child views on first use, then fills them from the item's status, area
   * list and amount.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_ride_ticket, null);
      holder = new Holder();
      holder.ivBackground = convertView.findViewById(R.id.ivBackground);
      holder.tvLiandou = convertView.findViewById(R.id.tvLiandou);
      holder.ivTicketTitle = convertView.findViewById(R.id.ivTicketTitle);
      holder.tvTime1 = convertView.findViewById(R.id.tvTime1);
      holder.tvTimeTitle1 = convertView.findViewById(R.id.tvTimeTitle1);
      holder.tvTime2 = convertView.findViewById(R.id.tvTime2);
      holder.tvTimeTitle2 = convertView.findViewById(R.id.tvTimeTitle2);
      holder.ivStamp = convertView.findViewById(R.id.ivStamp);
      holder.llTime1 = convertView.findViewById(R.id.llTime1);
      holder.llTime2 = convertView.findViewById(R.id.llTime2);
      // Storing the holder in the tag lets a recycled convertView skip every findViewById lookup
      // on later calls.
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    RideTicketItem rideTicketItem = (RideTicketItem) getItem(position);
    // Only a non-null item is bound; otherwise the row is returned with whatever it already shows.
    if (rideTicketItem != null) {
      // 骑行券状态
      if (rideTicketItem.status.equals("Unused")) {// 未使用
        holder.ivBackground.setImageResource(R.drawable.bg_my_ride_ticket_unused);
        holder.llTime1.setVisibility(View.VISIBLE);
        holder.llTime1.setVisibility(View.VISIBLE);
        holder.ivStamp.setVisibility(View.GONE);
        holder.tvTimeTitle1.setText(mContext.getString(R.string.my_ride_ticket_expired_time));
        holder.tvTime1.setText(TimeUtil.getFormattedTime(rideTicketItem.expiredAt, "yyyy-MM-dd HH:mm:ss"));
        holder.tvTimeTitle2.setText(mContext.getString(R.string.ride_ticket_use_condition));
        // This default stays when the area list is null or empty.
        String area = mContext.getString(R.string.ride_ticket_all_area);
        StringBuilder stringBuilder = new StringBuilder();
        // Empty entries are skipped, and each kept entry is passed through removeLastString with
        // the city-unit string and followed by a space. For example, ["X", "", "Y"] becomes "X Y "
        // with a trailing space.
        if (!ListUtil.isEmpty(rideTicketItem.area)) {
          for (String dist : rideTicketItem.area) {
            if (!TextUtils.isEmpty(dist)) {
              dist = StringUtils.removeLastString(dist, mContext.getString(R.string.common_city_unit));
              stringBuilder.append(dist);stringBuilder.append(" ");
            }
          }
          area = stringBuilder.toString();
        }
        holder.tvTime2.setText(area);
      }
      else if (rideTicketItem.status.equals("Used")) {// 已使用
        holder.ivBackground.setImageResource(R.drawable.bg_my_ride_ticket_used);
        holder.llTime1.setVisibility(View.VISIBLE);
        holder.llTime2.setVisibility(View.VISIBLE);
        holder.ivStamp.setVisibility(View.VISIBLE);
        holder.ivStamp.setImageResource(R.drawable.ic_my_ride_ticket_stamp_used);
        holder.tvTimeTitle1.setText(mContext.getString(R.string.my_ride_ticket_use_time));
        holder.tvTime1.setText(TimeUtil.getFormattedTime(rideTicketItem.usedAt, "yyyy-MM-dd HH:mm:ss"));
        holder.tvTimeTitle2.setText(mContext.getString(R.string.ride_ticket_use_condition));
        String area = mContext.getString(R.string.ride_ticket_all_area);
        StringBuilder stringBuilder = new StringBuilder();
        if (!ListUtil.isEmpty(rideTicketItem.area)) {
          for (String dist : rideTicketItem.area) {
            if (!TextUtils.isEmpty(dist)) {
              dist = StringUtils.removeLastString(dist, mContext.getString(R.string.common_city_unit));
              stringBuilder.append(dist);stringBuilder.append(" ");
            }
          }
          area = stringBuilder.toString();
        }
        holder.tvTime2.setText(area);
      }
      else if (rideTicketItem.status.equals("Expired")) {// 已过期
        holder.ivBackground.setImageResource(R.drawable.bg_my_ride_ticket_used);
        holder.llTime1.setVisibility(View.VISIBLE);
        holder.llTime2.setVisibility(View.VISIBLE);
        holder.ivStamp.setVisibility(View.VISIBLE);
        holder.ivStamp.setImageResource(R.drawable.ic_my_ride_ticket_stamp_expired);
        holder.tvTimeTitle1.setText(mContext.getString(R.string.my_ride_ticket_expired_time));
        holder.tvTime1.setText(TimeUtil.getFormattedTime(rideTicketItem.expiredAt, "yyyy-MM-dd HH:mm:ss"));
        holder.tvTimeTitle2.setText(mContext.getString(R.string.ride_ticket_use_condition));
        String area = mContext.getString(R.string.ride_ticket_all_area);
        StringBuilder stringBuilder = new StringBuilder();
        if (!ListUtil.isEmpty(rideTicketItem.area)) {
          for (String dist: rideTicketItem.area) {
            if (!TextUtils.isEmpty(dist)) {
              dist = StringUtils.removeLastString(dist, mContext.getString(R.string.common_city_unit));
              stringBuilder.append(dist);stringBuilder.append(" ");
            }
          }
          area = stringBuilder.toString();
        }
        holder.tvTime2.setText(area);
      }
      // 骑行券的信息
      String tvLiandouStr = String.valueOf(NumericUtil.doubleRemovedTrailZero(rideTicketItem.amount));
      SpannableStringBuilder builder = new SpannableStringBuilder(tvLiandouStr);
      // AbsoluteSizeSpan's int constructor takes pixels, so 28dp is converted for the device
      // density first.
      AbsoluteSizeSpan span = new AbsoluteSizeSpan(DimenUtil.dpToPx(mContext, 28.0f));//设置字体大小
      // Because the span is exclusive at its end, the unit text appended next is not covered and
      // keeps the TextView's own size.
      builder.setSpan(span,0, tvLiandouStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      builder.append(mContext.getString(R.string.liandou));
      holder.tvLiandou.setText(builder);
    }
    return convertView;
  }

  /**
   * Per-row cache of the child views; it is only created when a new row is inflated.
   */
  private class Holder {
    ImageView ivBackground;
    TextView tvLiandou;
    ImageView ivTicketTitle;
    TextView tvTime1;
    TextView tvTimeTitle1;
    TextView tvTime2;
    TextView tvTimeTitle2;
    ImageView ivStamp;
    LinearLayout llTime1;
    LinearLayout llTime2;
  }
}
