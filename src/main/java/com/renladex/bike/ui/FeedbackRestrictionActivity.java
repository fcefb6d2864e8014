/*
 * Lets the user report a restriction by sending a typed comment together with photos taken with
 * the camera. Each capture is compressed, shown as a thumbnail in the picker layout and uploaded,
 * and the returned URL is collected. The report button sends the comment and every collected URL,
 * then closes the screen on success. The photo file, the URL list and the path-to-URL map are
 * saved and restored through Icepick. Upload success adds to both collections and the picker's
 * remove button takes an entry out of both, while the report button's enabled state follows
 * whether any URL is left.
 */
package com.renladex.bike.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedbackRestrictionActivity  extends BaseUiActivity {
    @BindView(R.id.tv_feedback_restriction)
    TextView tvFeedbackRestriTips;
    @BindView(R.id.character_editext)
    CharacterEditext characterEditext;
    EditText etLable;
    @BindView(R.id.layout_pick_pic)
    PickPictureLayout pickPictureLayout;

    /**
     * File the camera writes to, set when a capture starts and replaced by the compressed file
     * once compression ends; it is part of the saved state so onActivityResult still finds it if
     * the activity was recreated while the camera was open.
     */
    @State(SerializableBundler.class) File imagePath;

    /**
     * Passed to takePhoto and matched in onActivityResult to recognise the camera result.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;
    /**
     * Uploaded photo URLs in upload order; this same list object is what the report request sends
     * as photoUrls.
     */
    @State(SerializableListBundler.class) List<String> imageUrl = new ArrayList<>();
    /**
     * Maps a compressed local path to its uploaded URL; the remove handler reads the key from the
     * clicked view's tag, so removing a thumbnail can find which URL to drop.
     */
    @State(MapBundler.class) Map<String,String> urlMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackrestriction);
        ButterKnife.bind(this,this);
        navigationBar.setTitleText(R.string.P2_8_5_S1_1);
        tvFeedbackRestriTips.setText(getResources().getString(R.string.P2_8_5_S1_2
                ,String.valueOf(AppSettings.getInstance().getAppSettings().feedbackRestrictionCreditPoint)));
        characterEditext.setMax(60);
        // The comment field comes from the composite widget rather than from a binding, and the
        // report handler reads its text at click time.
        etLable = characterEditext.getEditext();
        characterEditext.getEditext().setHint(R.string.P2_8_5_S1_4);

        pickPictureLayout.setAddclickListsner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned file is kept so that onActivityResult can compress and upload it.
                imagePath = takePhoto(REQUESTCODE_TAKEPHOTO);
            }
        });

        pickPictureLayout.setRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is looked up before the map entry is removed, since the map is the only
                // link from the tag to the URL; if the tag has no entry yet, get returns null and
                // the list loses nothing unless it holds a null.
                imageUrl.remove(urlMap.get((String) view.getTag()));
                urlMap.remove((String) view.getTag());
                // This only disables; enabling happens on upload success and in onResume.
                if (imageUrl.size() == 0) {
                    findViewById(R.id.btn_report).setEnabled(false);
                }
            }
        });

        RxView.clicks(findViewById(R.id.btn_report)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Checks the list again even though the button is disabled while it is empty.
                if (imageUrl.size() <= 0)
                    ToastUtil.showToast(R.string.please_upload_image);
                else {
                    showLoadingDialog(getContext());
                    FeedbackRestrictionRequest request = new FeedbackRestrictionRequest();
                    request.comments = etLable.getText().toString();
                    request.photoUrls = imageUrl;
                    // On success the dialog is closed, the server message shown and the screen
                    // finished; on error the screen stays open with its photos so the report can
                    // be sent again.
                    ApiClient.feedbackRestrictions(request).subscribe(new Action1<ResponseModel>() {
                        @Override
                        public void call(ResponseModel responseModel) {
                            dismisLoading();
                            ToastUtil.showToast(responseModel.message);
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            ToastUtil.showToast(throwable.getMessage());
                            dismisLoading();
                        }
                    });
                }
            }
        });
        // Restoring after the listeners are set is enough, because they read the fields only when
        // clicked.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Derives the button state from the URL list each time the screen comes back, for example
        // after the camera or after the state was restored.
        if (imageUrl != null && imageUrl.size() > 0)
            findViewById(R.id.btn_report).setEnabled(true);
        else
            findViewById(R.id.btn_report).setEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored.
        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == RESULT_OK) {
            // A one-element array, because the inner classes can only capture effectively final
            // locals but the path has to be replaced after compression.
            final String[] uploadPath = {imagePath.getPath()};
            // Compression runs on the io scheduler, and observeOn makes the flatMap body below run
            // on the main thread, where it adds the thumbnail and starts the upload.
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(String path) {
                            // From here on, the compressed path is the key used by the map and by
                            // removeUrl. The callbacks read the path held for this capture, so a
                            // later photo does not change it.
                            imagePath = new File(path);
                            uploadPath[0] = path;
                            UploadImageRequest uploadImageRequest = new UploadImageRequest();
                            List<File> files = new ArrayList<File>();
                            files.add(imagePath);
                            pickPictureLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingDialog(getContext());
                                }
                            });
                            // The thumbnail is added before the upload finishes, so the error
                            // handler removes it again by the same path.
                            pickPictureLayout.addFile(path);
                            return ApiClient.requestUploadImage(uploadImageRequest, files);
                        }
                    })
                    .subscribe(new Action1<UploadFileResponse>() {
                                   @Override
                                   public void call(UploadFileResponse response) {
                                       findViewById(R.id.btn_report).setEnabled(true);
                                       imageUrl.add(response.data.url);
                                       // Keys the URL by this capture's compressed path, matching
                                       // the thumbnail that the remove button will later report.
                                       urlMap.put(uploadPath[0], response.data.url);
                                       dismisLoading();
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Reached whether compression or upload failed; if compression
                                    // failed, the path is still the uncompressed one.
                                    pickPictureLayout.removeUrl(uploadPath[0]);
                                    throwable.printStackTrace();
                                    ToastUtil.showToast(throwable.getMessage());
                                    dismisLoading();
                                }
                            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still showing if the screen is destroyed while a request is
        // running.
        dismisLoading();
    }
}
