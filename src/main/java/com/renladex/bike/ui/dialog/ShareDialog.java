/*
 * Shows a share sheet pinned to the bottom of the screen, with one button for a session share and
 * one for a timeline share. The static show method stores both listeners before showing the
 * dialog. onCreateView binds the view so the @OnClick methods receive taps, and onStart sets the
 * window position. Each button closes the dialog and passes the tapped view to its listener when
 * one is set.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;

public class ShareDialog extends DialogFragment {

    /**
     * The listeners are set before show, so they are in place before any tap can arrive; the
     * fragment is added without a tag.
     */
    public static ShareDialog show(FragmentManager manager,
                                   View.OnClickListener weChatSessionClickLister,
                                   View.OnClickListener weChatTimeLineClickListener) {
        ShareDialog dialog = new ShareDialog();
        dialog.setWeChatTimeLineClickListener(weChatTimeLineClickListener);
        dialog.setWeChatSessionClickLister(weChatSessionClickLister);
        dialog.show(manager, null);
        return dialog;
    }

    /**
     * An empty public constructor is what the fragment manager needs to recreate the dialog.
     */
    public ShareDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogShare);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_invite, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog window exists from that point.
        setDialogSizeAndPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setDialogSizeAndPosition() {
        // If the dialog has no window there is nothing to position, so it is dismissed.
        Window window = getDialog().getWindow();
        if (window == null) {
            dismiss();
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity and full width make the dialog sit along the lower edge like a sheet.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Either listener may be null; the matching button then only dismisses the dialog.
     */
    private View.OnClickListener weChatSessionClickLister;
    private View.OnClickListener weChatTimeLineClickListener;

    public void setWeChatSessionClickLister(View.OnClickListener weChatSessionClickLister) {
        this.weChatSessionClickLister = weChatSessionClickLister;
    }

    public void setWeChatTimeLineClickListener(View.OnClickListener weChatTimeLineClickListener) {
        this.weChatTimeLineClickListener = weChatTimeLineClickListener;
    }

    @OnClick(R.id.wechat)
    public void onClickweChatSession(View view) {
        // The session button dismisses before calling its listener, while the timeline button
        // calls its listener first; both pass the tapped view.
        dismiss();
        if (weChatSessionClickLister != null) {
            weChatSessionClickLister.onClick(view);
        }
    }

    @OnClick(R.id.wechatmoments)
    public void onClickweChatTimeLine(View view) {
        if (weChatTimeLineClickListener != null) {
            weChatTimeLineClickListener.onClick(view);
        }
        dismiss();
    }

}
