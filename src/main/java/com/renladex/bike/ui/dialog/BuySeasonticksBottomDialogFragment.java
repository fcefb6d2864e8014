/*
 * Bottom dialog showing one image given by URL. instance puts the URL in the arguments.
 * onCreateView loads it into the drawee view with ImageLoader and wires the close icon to dismiss.
 * onStart pins the window to the bottom edge at full width with the bottom slide animation.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;

/**
 * Bottom sheet showing the season-ticket detail image, with a close button.
 */
public class BuySeasonticksBottomDialogFragment extends DialogFragment {
    private static final String KEY_IMAGE_URL = "image_url";

    /**
     * The URL travels in the arguments, so it is still there if the fragment is recreated.
     */
    public static BuySeasonticksBottomDialogFragment instance(String imageUrl) {
        BuySeasonticksBottomDialogFragment f = new BuySeasonticksBottomDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LLLoginSDK_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is set up in onStart because the dialog and its window exist by then; both
        // are null-checked, so a fragment without a dialog is left alone.
        Window win = getDialog() == null ? null : getDialog().getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            win.setWindowAnimations(R.style.BottomDialog_Animation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_buy_season_ticks_bottom, container, false);
        SimpleDraweeView sdvDetail = (SimpleDraweeView) v.findViewById(R.id.sdvDetail);
        // Without arguments a null URL is passed on to ImageLoader.
        ImageLoader.displayImage(sdvDetail, getArguments() == null ? null : getArguments().getString(KEY_IMAGE_URL), false);
        v.findViewById(R.id.ivClose).setOnClickListener(view -> dismiss());
        return v;
    }
}
