/*
 * Lets the user photograph the parked bike and upload it for an order. Tapping the image starts
 * the camera through takePhoto, which returns the file to be written. The result is compressed off
 * the main thread and shown, and only then is the upload button enabled. Upload sends that single
 * file with the order id and closes the screen on success.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.util.BitmapUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.util.Collections;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * After a ride the user photographs the parked bike; the photo is uploaded and recorded as the
 * order's parking photo.
 */
public class UpLoadBikeActivity extends BaseUiActivity {
    private static final String ORDERID = "ORDERID";
    /**
     * Tells the camera result apart from other results in onActivityResult.
     */
    private static final int REQUESTCODE_TAKEPHOTO = 3;

    private String orderId;
    private File photo;
    private ImageView ivPhoto;
    private TextView btnUpload;

    public static void launchForm(Context context, String orderId) {
        Intent intent = new Intent(context, UpLoadBikeActivity.class);
        intent.putExtra(ORDERID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bike);
        navigationBar.setTitleText(R.string.upload_bike_title);
        orderId = getIntent().getStringExtra(ORDERID);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        btnUpload = (TextView) findViewById(R.id.btn_bottom);
        // Disabled so the button cannot be pressed before the first compressed photo is ready.
        btnUpload.setEnabled(false);
        ivPhoto.setOnClickListener(v -> photo = takePhoto(REQUESTCODE_TAKEPHOTO));
        btnUpload.setOnClickListener(v -> upload());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, another request code or no target file ends here with nothing
        // changed.
        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == RESULT_OK && photo != null) {
            BitmapUtil.compressBitmapObservable(getContext(), photo.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(path -> {
                        // The compressed file replaces the original in photo, so the compressed
                        // file is the one uploaded later.
                        photo = new File(path);
                        ivPhoto.setImageURI(Uri.fromFile(photo));
                        btnUpload.setEnabled(true);
                    }, throwable -> ToastUtil.showToast(throwable.getMessage()));
        }
    }

    private void upload() {
        RentalPhotoRequest request = new RentalPhotoRequest();
        request.orderId = orderId;
        showLoadingDialog(getContext());
        // The photo is sent as a one-element list. On failure the loading dialog closes, the error
        // is shown, and the screen stays open so the user can press upload again.
        ApiClient.uploadBike(new UploadImageRequest(), request, Collections.singletonList(photo)).subscribe(response -> {
            dismisLoading();
            ToastUtil.showToast(R.string.upload_bike_succeed);
            finish();
        }, throwable -> {
            dismisLoading();
            ToastUtil.showToast(throwable.getMessage());
        });
    }
}
