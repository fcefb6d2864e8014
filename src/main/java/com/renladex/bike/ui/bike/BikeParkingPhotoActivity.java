/*
 * Shows a bike's parking photo and comment, taken from a Parcelable Bike extra, and lets the user
 * like the photo once. launchFrom packs the Bike under "parcelable_bike". onCreate reads it back,
 * hides every child of the content view when it is absent, and then refreshDisplay fills the
 * views. A like is sent to the server, and likedByMe is flipped locally only when the request
 * succeeds; a photo that is already liked cannot be unliked.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.response.Bike;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ViewUtil;

import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 用于展示停车照片
 */
public class BikeParkingPhotoActivity extends BaseUiActivity {

    /**
     * The extra key must match the one onCreate reads, "parcelable_bike".
     */
    public static void launchFrom(Context context, Bike bike) {
        Intent intent = new Intent(context, BikeParkingPhotoActivity.class);
        intent.putExtra("parcelable_bike", bike);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_comment) TextView tvComment;
    @BindView(R.id.btn_like_parking_photo) TextView tvLikeParkingPhoto;
    @BindView(R.id.parking_photo) PhotoDraweeView photoDraweeView;

    /**
     * Null when the extra is missing; every use checks for this, so the screen then stays blank.
     */
    @Nullable private Bike mBike;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBar().setTitleText(R.string.P1_7_S1_1);

        setContentView(R.layout.activity_bike_parking_photo);
        ButterKnife.bind(this);


        //获取intent携带信息
        mBike = getIntent().getParcelableExtra("parcelable_bike");
        // Without a bike there is nothing to show, so all children of the content view are hidden
        // rather than showing empty views.
        if(mBike == null){
            ViewGroup contentView = (ViewGroup) findViewById(R.id.content_view_bike_parking_photo);
            ViewUtil.hideAllChildrenViews(contentView);
        }

        // Does nothing when mBike is null.
        refreshDisplay();
    }

    private void refreshDisplay() {
        if (mBike != null) {
            // The comment line is set only when there is text, prefixed with a fixed label string.
            if (!TextUtils.isEmpty(mBike.comments)) {
                tvComment.setText(getString(R.string.P1_7_S1_3) + mBike.comments);
            }
            if (!TextUtils.isEmpty(mBike.photoUrl)) {
                // Builds a Fresco controller for the photo URL and reuses the view's current
                // controller through setOldController. When the final image arrives, its width and
                // height are passed to PhotoDraweeView.update so that zooming works from the real
                // image dimensions.
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setUri(Uri.parse(mBike.photoUrl));
                controllerBuilder.setOldController(photoDraweeView.getController());
                controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                          @Nullable Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (imageInfo != null) {
                            photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                });
                DraweeController draweeController = controllerBuilder.build();
                photoDraweeView.setController(draweeController);
            }

            // Sets the button state from the server value carried in the Bike.
            setLikePhotoButtonStatus(mBike.likedByMe);
        }
    }

    /**
     * Selected state and label both follow isLiked, so the two always match.
     */
    private void setLikePhotoButtonStatus(boolean isLiked) {
        tvLikeParkingPhoto.setSelected(isLiked);
        tvLikeParkingPhoto.setText(isLiked ? getString(R.string.P1_7_S2_1) : getString(R.string.P1_7_S1_2));
    }

    @OnClick(R.id.btn_like_parking_photo) public void onClickLikeParkingPhoto(View v) {
        if (mBike != null) {
            // A photo that is already liked only logs a message.
            if (mBike.likedByMe) {
                DebugLog.d("已赞, 不可取消.");
            } else {
                // 没赞, 可以点赞
                showLoadingDialog(getContext());
                // The loading dialog is dismissed in each of the three callbacks, so it closes on
                // success, network failure and API error status alike.
                ApiClient.requestPostPhotoLike(getContext(), mBike.photoId, new ApiCallback<ResponseModel>() {

                    @Override public void onSuccess(Map<String, String> headers, ResponseModel data) {
                        dismisLoading();

                        // action is success
                        mBike.likedByMe = true;
                        setLikePhotoButtonStatus(mBike.likedByMe);
                    }

                    // On failure likedByMe stays false, so the user can tap again.
                    @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable t, String s) {
                        dismisLoading();

                        ResponseErrorHandler.showNetworkFailureToast(statusCode, t);
                    }

                    @Override public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                        dismisLoading();

                        ResponseErrorHandler.showApiStatusToast(statusCode, message);
                    }
                });
            }
        }
    }
}
