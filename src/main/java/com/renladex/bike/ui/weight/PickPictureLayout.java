/*
 * Horizontal row of picture thumbnails built from a list of local file paths, with one extra add
 * tile while fewer than max pictures are present. Every change to the list goes through refresh,
 * which discards all child views and inflates them again. Refresh also wires each thumbnail's
 * delete button and the add tile's click to the listeners set from outside. The path list and max
 * are saved and restored with Icepick, and the tiles are rebuilt after a restore.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.bundle.StringArrayBundler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DimenUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PickPictureLayout extends LinearLayout {
    /**
     * Holds local file paths; bindImage turns each one into a file URI.
     */
    @State(StringArrayBundler.class)
    List<String> files = new ArrayList<>();
    @State
    int max = 3;

    private OnClickListener onClickListener;
    private OnClickListener removeClickListener;

    public PickPictureLayout(Context context) {
        super(context);
        initView();
    }

    public PickPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PickPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PickPictureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    /**
     * Icepick reads files and max back from the saved state, then refresh rebuilds the tiles so
     * they match the restored list.
     */
    @Override public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        refresh();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // A 12 dp by 3 px bitmap used as the divider puts a 12 dp gap between neighbouring tiles,
        // and SHOW_DIVIDER_MIDDLE keeps it off the outer edges.
        Bitmap bitmap = Bitmap.createBitmap(DimenUtil.dpToPx(getContext(), 12), 3, Bitmap.Config.ALPHA_8);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        this.setDividerDrawable(drawable);
        this.setShowDividers(SHOW_DIVIDER_MIDDLE);

        refresh();
    }

    /**
     * Does not rebuild the tiles; the new limit shows on the next refresh, for example through
     * addFile.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * List.remove drops only the first equal path, so a path added twice still leaves one tile.
     */
    public void removeUrl(String url) {
        this.files.remove(url);
        refresh();
    }

    /**
     * With max 3 and two paths this builds two thumbnails plus the add tile; with three or more
     * paths no add tile is added.
     */
    private void refresh() {
        this.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        for (String file : files) {
            final View baseView = inflater.inflate(R.layout.item_tipoff_pic, null);
            this.addView(baseView);
            bindImage(false, baseView, file);
        }

        if (files.size() < max) {
            final View baseView = inflater.inflate(R.layout.item_tipoff_pic, null);
            this.addView(baseView);
            bindImage(true, baseView, null);
        }


    }

    public void addFile(String url) {
        this.files.add(url);
        refresh();
    }

    public void setFilePathList(List<String> filePathList) {
        this.files.clear();
        if (filePathList != null) {
            this.files.addAll(filePathList);
        }
        refresh();
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change the state but appear only
     * after the next refresh.
     */
    public List<String> getFilePathList() {
        return files;
    }

    private void bindImage(boolean isAdd, final View baseView, final String url) {
        final SimpleDraweeView pic = (SimpleDraweeView) baseView.findViewById(R.id.sd_pic);
        final View del = baseView.findViewById(R.id.btn_del);

        // The add tile shows the add drawable's resource URI and hides its delete button.
        if (isAdd) {
            pic.setImageURI(Uri.parse("res:///" + R.drawable.pick_picture_add));
            del.setVisibility(View.GONE);
            RxView.clicks(baseView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (onClickListener != null) onClickListener.onClick(baseView);
                }
            });
        } else {
            del.setVisibility(View.VISIBLE);
            Uri fileUri = Uri.fromFile(new File(url));
            // Asks Fresco to scale the image toward 150 by 150 when decoding, since it only fills
            // a small thumbnail.
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(fileUri)
                    .setResizeOptions(new ResizeOptions(150, 150))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(pic.getController())
                    .build();
            pic.setController(controller);
            // The path is stored on the delete button, so the remove listener can read which
            // picture was removed from the view's tag.
            del.setTag(url);
            RxView.clicks(del).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The list is updated and the row rebuilt before the outside listener runs, so
                    // getFilePathList already excludes the removed path inside that callback.
                    files.remove(url);
                    refresh();
                    if (removeClickListener != null) removeClickListener.onClick(del);
                }
            });
        }
    }


    /**
     * Receives the add tile's view when it is tapped; choosing a picture and calling addFile is up
     * to the listener.
     */
    public void setAddclickListsner(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setRemoveClickListener(OnClickListener listener) {
        this.removeClickListener = listener;
    }
}
