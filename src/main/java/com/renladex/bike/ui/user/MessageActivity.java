/*
 * Lists the member's messages in a pull-to-refresh, load-more list and lets the user mark all of
 * them read. One MessageRequest built in onCreate is reused; refresh and load-more change its Skip
 * and LastId before calling requestMessage, which appends each response's items to the adapter.
 * Tapping a message flags it read locally and opens its detail screen.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.user.adapter.MessageAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

public class MessageActivity extends BaseUiActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @BindView(R.id.empty)
    View tvEmpty;

    @BindView(R.id.x_recycler_view)
    XRecyclerView recyclerView;

    MessageAdapter adapter;
    MessageRequest messageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recycler_view_with_empty);
        ButterKnife.bind(this, this);
        this.navigationBar.setTitleText(R.string.P2_7_S1_1);
        // The right navigation button first asks for confirmation; only on the OK button is a read
        // request sent, with Ids set to "All".
        navigationBar.addRightView(getString(R.string.message_list_all_read), v ->
            DialogUtil.showDialogOkCancel(getContext(), getString(R.string.message_mark_all_has_readed), getString(R.string.message_cancel), getString(R.string.message_sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog(getContext());
                    PutMessageRequest messageRequest = new PutMessageRequest();
                    messageRequest.Ids = "All";
                    // On success every row is flagged read in the adapter without reloading the
                    // list; on failure only the dialog is dismissed and rows keep their state.
                    ApiClient.putMessageRead(messageRequest).subscribe(responseModel->{
                        adapter.setAllReaded(true);
                        adapter.notifyDataSetChanged();
                        dismisLoading();
                    },throwable -> dismisLoading());
                }
            }));
        // Take fixes the page size at 20 and Include asks for message content; Skip and LastId are
        // the only fields changed later.
        messageRequest = new MessageRequest();
        messageRequest.Skip = 0;
        messageRequest.Take = 20;
        messageRequest.MemberKind = "Member";
        messageRequest.IsRead = "";
        messageRequest.Include = "Content";
        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Hides the divider at position 0 and at the adapter count plus one; with
                        // 3 messages the total is 5, so positions 0 and 4 get no divider.
                        int headerCount = 2;
                        int adapterItemCount = parent.getAdapter().getItemCount() + headerCount;
                        return position == adapterItemCount - 1 || position == 0;
                    }
                })
                .color(getResources().getColor(R.color.bg_gray))
                .size(DimenUtil.dpToPx(this, 20))
                .build());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        recyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        adapter = new MessageAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        requestMessage(messageRequest);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the list and resets LastId to "0" and Skip to 0, so the next
                // response becomes the first page.
                adapter.clear();
                messageRequest.LastId = "0";
                messageRequest.Skip = 0;
                requestMessage(messageRequest);
            }

            @Override
            public void onLoadMore() {
                // Skip advances by one per page and LastId is the id of the last row shown; after
                // a first page of 20, Skip becomes 1 and LastId is the id of row 19.
                messageRequest.Skip++;
                messageRequest.LastId=adapter.getItem(adapter.getItemCount()-1).id;
                requestMessage(messageRequest);
            }
        });
    }

    public void requestMessage(MessageRequest messageRequest) {
        // The loading dialog appears only when the list is empty, that is on the first load or
        // after a refresh cleared it.
        if(adapter.getItemCount()<=0){
            showLoadingDialog(this, false, navigationBar.getBackView(), navigationBar.getRightView());
        }
        ApiClient.getMessage(messageRequest).subscribe(new Action1<MessageResponse>() {
                                                           @Override
                                                           public void call(final MessageResponse message) {
                                                               dismisLoading();
                                                               // Items are appended, which is why onRefresh clears
                                                               // the adapter first; the empty view is decided after
                                                               // appending, from the total row count.
                                                               adapter.addItems(message.data.items);
                                                               tvEmpty.setVisibility(adapter.getItemCount()==0?View.VISIBLE:View.INVISIBLE);
                                                               recyclerView.loadMoreComplete();
                                                               recyclerView.refreshComplete();
                                                           }

                                                       }, new ErrorCodeAction(getContext()){
            @Override
            public void call(Throwable throwable) {
                // ErrorCodeAction handles the error first; then the dialog and both loading states
                // are ended, while the empty view keeps its previous state.
                super.call(throwable);
                dismisLoading();
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(int pos) {
        // The tapped item is marked read in memory and the list redrawn before the detail screen
        // opens; no read request is sent from this method.
        Message.Item message=adapter.getItem(pos);
        message.isRead=true;
        adapter.notifyDataSetChanged();
        MessageDetailActivity.launchForm(this,message);
    }
}
