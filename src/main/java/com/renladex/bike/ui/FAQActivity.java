/*
 * Shows FAQ articles fetched from the server as an accordion list, where tapping a title opens its
 * answer and closes any other open answer. onCreate binds the views, initView connects the adapter
 * to the shared mListContent list and adds a hidden footer that opens the user guide, and
 * requestFAQ then fetches the articles. Every request outcome goes to processResult. It switches
 * the ViewSwitcher to the error tip when the list is empty, and otherwise shows the list and
 * footer. Tapping the error tip calls requestFAQ again.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.util.StringUtil;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FAQActivity extends BaseUiActivity {
    /**
     * Category code that getParams_2 sends as CategoryCode in the article query.
     */
    private static final String REQUEST_FAQ_CODE = "FrequentlyAskedQuestions";
    @BindView(R.id.lvContent)
    ListView mLVContent;
    @BindView(R.id.vsContent)
    ViewSwitcher mVSContent;
    @BindView(R.id.tvErrorTip)
    TextView mTVErrorTip;
    private FAQAdapter mAdapter;
    /**
     * Shared backing list: the adapter holds this same instance, so requestFAQ refills it in place
     * and processResult only needs notifyDataSetChanged, not a new adapter.
     */
    private ArrayList<Articles.Data.Article> mListContent = new ArrayList<>();
    /**
     * Footer with the more link; it stays GONE until processResult has articles, so it never shows
     * under an empty or failed list.
     */
    private View mFooterView;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, FAQActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);
        initView();
        requestFAQ();
    }

    private void initView() {
        navigationBar.setTitleText(R.string.FAQ_title);
        mAdapter = new FAQAdapter(mListContent);
        mLVContent.setAdapter(mAdapter);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.btn_check_more, null);
        TextView mTVMore = (TextView) mFooterView.findViewById(R.id.tvMore);
        mTVMore.setOnClickListener(v -> {
            UserGuideActivity.launchFrom(getContext());
        });
        // The footer is added once here and afterwards only hidden or shown, so retries never
        // stack extra footers.
        mLVContent.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        // Child 0 is the list and child 1 the error tip, matching how processResult switches them.
        mVSContent.setDisplayedChild(0);
        mTVErrorTip.setOnClickListener(v -> {
            requestFAQ();
        });
    }

    /**
     * Checks the list rather than the request outcome, so a failed retry after an earlier success
     * still shows the articles already loaded.
     */
    private void processResult() {
        if (ListUtil.isEmpty(mListContent)) {
            mVSContent.setDisplayedChild(1);
        } else {
            mVSContent.setDisplayedChild(0);
            mFooterView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void requestFAQ() {
        // this.toString() is passed as the request tag. On success the list is replaced wholesale
        // (clear, then addAll), so a retry never duplicates entries; a null response or null data
        // calls nothing and leaves the screen as it was.
        ApiClient.requestGetArticles(this.toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                if (response != null && response.data != null) {
                    mListContent.clear();
                    mListContent.addAll(response.data.items);
                    processResult();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
                processResult();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                processResult();
            }
        }, getParams_2());
    }

    /**
     * Builds the query: category, application name, and Include=Body so each article carries the
     * body the adapter renders; StringUtil.mapToString turns the map into the string parameter.
     */
    private String getParams_2() {
        Map<String, Object> map = new HashMap<>();
        map.put("CategoryCode", REQUEST_FAQ_CODE);
        map.put("application", "Bike");
        map.put("Include", "Body");
        return StringUtil.mapToString(map);
    }

    private class FAQAdapter extends LLYListViewBaseAdapter {

        /**
         * Holder of the row currently showing its body, or null; used to collapse that row when
         * another title is tapped.
         */
        private Holder mCurrentExpanded;
        /**
         * Adapter position of the open row, -1 when none; positions survive view recycling while
         * holders do not, so getView restores the open state from this.
         */
        private int mExpandedPosition = -1;
        private ArrayList<Articles.Data.Article> mListItems;

        public FAQAdapter(ArrayList<Articles.Data.Article> listItems) {
            mListItems = listItems;
        }

        @Override
        public int getCount() {
            return ListUtil.isEmpty(mListItems) ? 0 : mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null on an empty list, so getView skips binding.
            return ListUtil.isEmpty(mListItems) ? null : mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Child views are looked up only when no recycled view is supplied; after that they
            // are cached in a Holder stored with setTag.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(FAQActivity.this.getContext()).inflate(R.layout.item_faq, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.flContent = (FrameLayout) convertView.findViewById(R.id.flContent);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                holder.rlTitle = (RelativeLayout) convertView.findViewById(R.id.rlTitle);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Articles.Data.Article item = (Articles.Data.Article) getItem(position);
            if (item != null) {
                if (holder != null) {
                    holder.tvTitle.setText(item.title);
                    // The article body is HTML and is turned into plain text so tags do not
                    // appear.
                    Spanned spanned = Html.fromHtml(item.body);
                    String strContent = "";
                    if (spanned != null) {
                        strContent = spanned.toString();
                    }
                    // Html.fromHtml can leave trailing newlines; the loop strips them one at a
                    // time, e.g. "Answer\n\n" becomes "Answer", so the open answer has no blank
                    // tail.
                    if (!TextUtils.isEmpty(strContent))
                        while (strContent.endsWith("\n")) {
                            int index = strContent.lastIndexOf("\n");
                            if (index >= 0) {
                                strContent = strContent.substring(0, index);
                            }
                        }
                    holder.tvContent.setText(strContent);
                    // Copy for the lambda; the listener is set again on every bind, so it always
                    // refers to this row's current holder and position.
                    Holder finalHolder = holder;
                    // Tapping an open title collapses it and clears both state fields; tapping a
                    // closed one first collapses the previously open row, then opens this one and
                    // records it.
                    holder.rlTitle.setOnClickListener(l -> {
                        if (finalHolder.flContent.getVisibility() == View.VISIBLE) {
                            finalHolder.flContent.setVisibility(View.GONE);
                            finalHolder.ivArrow.setImageResource(R.drawable.light_arrow);
                            mCurrentExpanded = null;
                            mExpandedPosition = -1;
                        } else {
                            if (mCurrentExpanded != null) {
                                mCurrentExpanded.flContent.setVisibility(View.GONE);
                                mCurrentExpanded.ivArrow.setImageResource(R.drawable.light_arrow);
                            }
                            finalHolder.flContent.setVisibility(View.VISIBLE);
                            finalHolder.ivArrow.setImageResource(R.drawable.light_arrow_down);
                            mCurrentExpanded = finalHolder;
                            mExpandedPosition = position;
                        }
                    });
                    // Recycled views keep their earlier visibility, so flContent and the arrow are
                    // set from the open position here.
                    if (position == mExpandedPosition) {
                        holder.flContent.setVisibility(View.VISIBLE);
                        holder.ivArrow.setImageResource(R.drawable.light_arrow_down);
                        mCurrentExpanded = holder;
                    } else {
                        holder.flContent.setVisibility(View.GONE);
                        holder.ivArrow.setImageResource(R.drawable.light_arrow);
                        if (mCurrentExpanded == holder) {
                            mCurrentExpanded = null;
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Per-row cache of child views, kept as the row view's tag.
     */
    private class Holder {
        RelativeLayout rlTitle;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivArrow;
        FrameLayout flContent;
    }
}
