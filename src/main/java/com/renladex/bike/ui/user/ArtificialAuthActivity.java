/*
 * Collects a name, an ID number and two photos (a main slot and a side slot), then submits them
 * for manual identity verification. initView wires listeners that keep five flags in step and
 * enable the commit button only when all of them are true. Tapping a photo slot opens a
 * camera/album chooser, and onActivityResult compresses the chosen image into mImage or
 * mImageSide, depending on isSide. onClickCommit validates the input, uploads both photos in
 * parallel, zips their URLs into one PutUserInfo and posts it to the verification API. isSide has
 * to survive recreation, because each result arrives only after the camera or album activity
 * returns.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.SelectDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * navigationBar, showLoadingDialog, dismisLoading, getContext and takePhoto are not declared here
 * and come from BaseUiActivity.
 */
public class ArtificialAuthActivity extends BaseUiActivity {

    @BindView(R.id.etName)
    EditText mETName;

    @BindView(R.id.etId)
    EditText mETId;

    @BindView(R.id.rlPhoto)
    RelativeLayout mRLPhoto;

    @BindView(R.id.sdvPassport)
    SimpleDraweeView mSDVPhoto;

    @BindView(R.id.ivTakePhoto)
    ImageView mIVTakePhoto;

    @BindView(R.id.tvTakePhoto)
    TextView mTVTakePhoto;

    @BindView(R.id.rlPhotoSide)
    RelativeLayout mRLPhotoSide;

    @BindView(R.id.sdvPassportSide)
    SimpleDraweeView mSDVPhotoSide;

    @BindView(R.id.ivTakePhotoSide)
    ImageView mIVTakePhotoSide;

    @BindView(R.id.tvTakePhotoSide)
    TextView mTVTakePhotoSide;

    @BindView(R.id.btnCommit)
    TextView mTVCommit;

    @BindView(R.id.llCallService)
    LinearLayout mLLCallService;

    @BindView(R.id.tvPhoneNumber)
    TextView mTVPhone;

    /**
     * Paths of the two chosen photos, kept across recreation by the Icepick state bundle. A camera
     * pick assigns them before the result arrives, and a successful compression replaces them with
     * the compressed file. onClickCommit refuses to upload while either one is null.
     */
    @State
    File mImage;

    @State
    File mImageSide;

    /**
     * Request codes that let onActivityResult tell a camera result (6) from an album pick (7).
     * Only these two codes are handled.
     */
    private final int REQUEST_CODE_FROM_CAMERA = 6;
    private final int REQUEST_CODE_FROM_ALBUM  = 7;

    private String mRemotePhotoUrl;

    /**
     * Each flag records one precondition for committing. Every listener recomputes the button's
     * enabled state as the AND of all five, so a new condition must be added to each of those five
     * expressions.
     */
    private boolean hasName = false;
    private boolean hasId = false;
    private boolean hasPhoto = false;
    private boolean hasPhotoSide = false;
    private boolean hasChbox = false;

    @BindView(R.id.checkBox)
    CheckBox checkBox;

    @BindView(R.id.licenseView)
    TextView licenseView;

    /**
     * Needs no extras, because nothing in this screen reads Intent data.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, ArtificialAuthActivity.class);
        context.startActivity(intent);
    }

    public ArtificialAuthActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artificial_auth);
        ButterKnife.bind(this, this);
        // isSide is not an @State field, so it is saved and restored by hand under the key
        // "isSide" and defaults to false. Without this, a photo returned after recreation would
        // always land in the main slot.
        if (savedInstanceState != null) {
            isSide = savedInstanceState.getBoolean("isSide", false);
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSide", isSide);
    }

    private void initView() {
        navigationBar.setTitleText(R.string.auth_artificial_title);

        // checkedChanges also emits the box's current state on subscription, so hasChbox starts in
        // step with the view.
        RxCompoundButton.checkedChanges(checkBox).subscribe(acceptAgreement -> {
            hasChbox = acceptAgreement;
            mTVCommit.setEnabled(hasName && hasId && hasPhoto && hasPhotoSide && hasChbox);
        });
        // Opens the real-name agreement article that the checkbox refers to.
        licenseView.setOnClickListener(v ->
                SDKArticleActivity.launchFrom(this, getString(R.string.real_name_agreement), SDKArticleFragment.ArticleCode.AuthRelamName));

        mETName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, spaces included, so a name of only spaces still enables
                // the button. onClickCommit rejects such input after trimming.
                hasName = s.length() > 0;
                mTVCommit.setEnabled(hasName && hasId && hasPhoto && hasPhotoSide && hasChbox);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mETId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasId = s.length() > 0;
                mTVCommit.setEnabled(hasName && hasId && hasPhoto && hasPhotoSide && hasChbox);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // throttleFirst passes only the first click in each 500 ms window. Rapid taps therefore
        // open one chooser instead of several, and on the commit button they start one upload
        // instead of several.
        RxView.clicks(mRLPhoto).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    // isSide is set before the chooser opens. Every later step of this pick reads
                    // it: the camera file assignment, the routing in onActivityResult and both
                    // compression callbacks.
                    isSide = false;
                    onClickPhoto();
                });

        RxView.clicks(mRLPhotoSide).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    isSide = true;
                    onClickPhoto();
                });

        RxView.clicks(mTVCommit).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> onClickCommit());

        RxView.clicks(mTVPhone).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> Util.callServiceTel(getContext()));

        // The customer-service row appears only when the app settings carry a non-empty phone
        // number. Tapping the number dials it through Util.callServiceTel.
        String phone = AppSettings.getInstance().getAppSettings().tel;

        if(TextUtils.isEmpty(phone)){
            mLLCallService.setVisibility(View.GONE);
        } else {
            mLLCallService.setVisibility(View.VISIBLE);
            mTVPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTVPhone.setText(phone);
        }
    }

    private void onClickPhoto() {
        SelectDialog.Params.Builder paramsBuilder = new SelectDialog.Params.Builder(this);
        final String[] ways = new String[] {
                getString(R.string.auth_passport_upload_photo_by_camera),
                getString(R.string.auth_passport_upload_photo_by_album)
        };
        paramsBuilder.setTitle(getString(R.string.auth_passport_upload_photo_title))
                .setItems(ways)
                .setOnSelectItemListener(idx -> {
                    // Index 0 is the camera and index 1 is the album, matching the order of ways.
                    // Reordering the array means changing these checks too.
                    if (idx == 0) {
                        onClickUploadByCamera();
                    } else if (idx == 1) {
                        onClickUploadByAlbum();
                    }
                });
        SelectDialog.newInstance(this, paramsBuilder.build()).show();
    }


    private boolean isSide;

    private void onClickUploadByCamera() {
        // The File returned by takePhoto is stored right away, because onActivityResult later
        // reads its path as the uncompressed source for a camera result.
        if(isSide) {
            mImageSide = takePhoto(REQUEST_CODE_FROM_CAMERA);
        } else {
            mImage = takePhoto(REQUEST_CODE_FROM_CAMERA);
        }
    }

    private void onClickUploadByAlbum() {
        // Without usable external storage the user only gets a toast and no picker opens.
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
        } else {
            Intent it = new Intent(Intent.ACTION_PICK, null);
            it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(it, REQUEST_CODE_FROM_ALBUM);
        }
    }

    /**
     * The flags do not trim input, so validation is repeated here on trimmed text. For example,
     * name " Ann " with id "   " passes the first two empty checks, gives realName "Ann" and
     * realId "", then stops with the auth_inputidentity_no toast before any upload.
     */
    private void onClickCommit() {
        String name = null;
        String id = null;

        if (mETName.getText() != null) {
            name = mETName.getText().toString();
        }
        if (mETId.getText() != null) {
            id = mETId.getText().toString();
        }

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showToast(getString(R.string.auth_artificial_empty_id_tip));
            return;
        }
        final String realName = name.trim();
        final String realId = id.trim();

        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }

        if (TextUtils.isEmpty(realId)) {
            ToastUtil.showToast(getString(R.string.auth_inputidentity_no));
            return;
        }

        // The same toast covers a missing main photo and a missing side photo.
        if (mImage == null) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_photo_tip));
            return;
        }
        if (mImageSide == null) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_photo_tip));
            return;
        }
        // Every exit from the callbacks below calls dismisLoading, whatever the outcome, so the
        // loading dialog cannot stay on screen.
        showLoadingDialog(this);
        UploadImageRequest uploadImageRequest = new UploadImageRequest();
        List<File> files = new ArrayList<>();
        files.add(mImage);

        List<File> files2 = new ArrayList<>();
        files2.add(mImageSide);
        // zip waits for one response from each upload and combines them into a single PutUserInfo.
        // If either upload fails, the outer error handler runs and idverify is never called.
        // photoUrls receives the main photo's URL first and the side photo's second.
        Observable.zip(
                ApiClient.requestUploadImage(uploadImageRequest, files),
                ApiClient.requestUploadImage(uploadImageRequest, files2),
                new Func2<UploadFileResponse, UploadFileResponse, PutUserInfo>() {
                    @Override
                    public PutUserInfo call(UploadFileResponse t1, UploadFileResponse t2) {
                        PutUserInfo userInfo = new PutUserInfo();
                        userInfo.idCardNo = realId;
                        userInfo.IdKind = "IDCard";
                        userInfo.realName = realName;
                        userInfo.photoUrls.add(t1.data.url);
                        userInfo.photoUrls.add(t2.data.url);
                        return userInfo;
                    }
                })
        .subscribe(new Action1<PutUserInfo>() {
                       @Override
                       public void call(PutUserInfo userInfo) {
                           // Verification is chained only after both URLs are known, and it uses
                           // the trimmed name and ID captured above.
                           ApiClient.idverify(userInfo).subscribe(new Action1<ResponseModel>() {
                               @Override
                               public void call(ResponseModel responseModel) {
                                   dismisLoading();
                                   // A 200 shows a confirmation dialog whose OK button closes this
                                   // screen. A 400 shows the server's message. Any other status
                                   // only dismisses the loader.
                                   if (responseModel.statusCode == 200) {
                                       CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                               .setCancelable(true)
                                               .setTitle(R.string.auth_passport_commit_success_title)
                                               .setMessage(R.string.auth_passport_commit_success_content)
                                               .setOkButton(R.string.message_sure, v -> finish())
                                               .build();
                                       CommonDialog.show(getContext(), params);
                                   } else if (responseModel.statusCode == 400) {
                                       ToastUtil.showToast(responseModel.message);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   dismisLoading();
                                   // Errors that are not a ServiceThrowable get the generic
                                   // failure toast. A ServiceThrowable shows its message only when
                                   // its code is 400; any other code shows nothing.
                                   if (throwable == null || !(throwable instanceof ServiceThrowable)) {
                                       ToastUtil.showToast(getResources().getString(R.string.auth_fail));
                                   } else {
                                       ServiceThrowable serviceThrowable = (ServiceThrowable) throwable;
                                       int code = serviceThrowable.getCode();
                                       if (code == 400) {
                                           ToastUtil.showToast(throwable.getMessage());
                                       }
                                   }
                               }
                           });
                       }
                   }, new Action1<Throwable>() {
                       @Override
                       public void call(Throwable throwable) {
                           dismisLoading();
                           ToastUtil.showToast(getString(R.string.auth_passport_photo_upload_failed));
                       }
                   });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and other request codes are ignored, so the slot keeps whatever it held
        // before.
        if (Activity.RESULT_OK == resultCode && (requestCode == REQUEST_CODE_FROM_CAMERA
                || requestCode == REQUEST_CODE_FROM_ALBUM)) {
            String originPath;
            if (requestCode == REQUEST_CODE_FROM_ALBUM) {
                Uri selectedImage = null;
                // Any exception thrown while resolving the URI is caught here; selectedImage then
                // stays null and the pick is dropped.
                try {
                    selectedImage = getUri(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (selectedImage == null) {
                    return;
                }

                try {
                    // The MediaStore DATA column of the picked row holds the file path, which is
                    // what the compressor takes. If the cursor is null or the query throws, the
                    // pick is abandoned.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    originPath = cursor.getString(columnIndex);
                    cursor.close();
                } catch (Exception e) {
                    DebugLog.e(e.getMessage());
                    return;
                }
            } else if(isSide) {
                // For the camera, the source is the File that onClickUploadByCamera assigned
                // before launching.
                originPath = mImageSide.getPath();
            } else {
                originPath = mImage.getPath();
            }
            // Compression runs on an IO thread, and the callbacks come back on the main thread so
            // they can touch the views.
            showLoadingDialog(getContext());
            BitmapUtil.compressBitmapObservable(getContext(), originPath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String output) {
                            DebugLog.v("压缩后的照片路径: " + output);
                            dismisLoading();
                            // On success the slot is replaced by the compressed file and
                            // previewed, the camera icon is hidden and the label is shown. Its
                            // flag is set and the commit state is recomputed.
                            if(isSide) {
                                mImageSide = new File(output);
                                mSDVPhotoSide.setImageURI(Uri.fromFile(mImageSide));
                                mIVTakePhotoSide.setVisibility(View.GONE);
                                mTVTakePhotoSide.setVisibility(View.VISIBLE);
                                hasPhotoSide = true;
                            } else {
                                mImage = new File(output);
                                mSDVPhoto.setImageURI(Uri.fromFile(mImage));
                                mIVTakePhoto.setVisibility(View.GONE);
                                mTVTakePhoto.setVisibility(View.VISIBLE);
                                hasPhoto = true;
                            }
                            mTVCommit.setEnabled(hasPhoto && hasId && hasName && hasPhotoSide && hasChbox);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismisLoading();
                            // On failure the preview is cleared, the placeholder icon returns and
                            // the slot's flag is reset, which keeps commit disabled. mImage and
                            // mImageSide themselves are left unchanged.
                            if(isSide) {
                                mSDVPhotoSide.setImageURI((Uri) null);
                                mIVTakePhotoSide.setVisibility(View.VISIBLE);
                                mTVTakePhotoSide.setVisibility(View.GONE);
                                hasPhotoSide = false;
                            } else {
                                mSDVPhoto.setImageURI((Uri) null);
                                mIVTakePhoto.setVisibility(View.VISIBLE);
                                mTVTakePhoto.setVisibility(View.GONE);
                                hasPhoto = false;
                            }
                            mTVCommit.setEnabled(hasPhoto && hasId && hasName && hasPhotoSide && hasChbox);
                        }
                    });
        }
    }

    // Maps a file:// image URI to its MediaStore content URI when the file is indexed.
    private Uri getUri(Intent data) throws Exception {
        Uri selectedImage = null;
        Uri temp = null;
        if (data != null && null != data.getData()) {
            temp = data.getData();
            String tempType = data.getType();
            if (temp != null && temp.getScheme().equals("file") && tempType.contains("image/")) {
                String realPath = temp.getEncodedPath();
                if (null != realPath) {
                    realPath = Uri.decode(realPath);
                    int videoId = 0;
                    ContentResolver cr = getContentResolver();
                    StringBuffer buff = new StringBuffer();
                    // Builds the selection "(_data=?)", so the decoded path is matched through a
                    // bound argument.
                    buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?").append(")");
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(),
                            new String[]{realPath}, null);
                    if (null == cur) {
                        return selectedImage;
                    }
                    int index = 0;
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        index = cur.getInt(index);
                        videoId = index;
                        cur.moveToNext();
                    }
                    if (videoId != 0) {
                        Uri contentUri = Uri.parse("content://media/external/images/media/" + videoId);
                        if (contentUri != null) {
                            temp = contentUri;
                        }
                    }
                }
            }
        }
        selectedImage = temp;
        return selectedImage;
    }
}
