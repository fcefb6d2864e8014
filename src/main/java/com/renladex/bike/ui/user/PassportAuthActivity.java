/*
 * Collects a passport holder's name, passport number and a photo, and submits them as the user's
 * identity record. A tap on the photo area opens a camera-or-album chooser. onActivityResult turns
 * the chosen image into a file path and compresses it off the main thread. The compressed file is
 * then kept in mImage. The two text watchers and the compression callbacks keep the hasName, hasId
 * and hasPhoto flags, which together enable the commit button. On commit the image is uploaded
 * first, and its returned URL is sent along with the trimmed name and number in a second request.
 */
package com.renladex.bike.ui.user;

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
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.SelectDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 护照认证
 */
public class PassportAuthActivity extends BaseUiActivity {

    @BindView(R.id.etName) EditText mETName;
    @BindView(R.id.etId) EditText mETId;
    @BindView(R.id.tvPhoneNumber) TextView mTVPhone;
    @BindView(R.id.llCallService) LinearLayout mLLCallService;
    @BindView(R.id.btnCommit) TextView mTVCommit;
    @BindView(R.id.sdvPassport) SimpleDraweeView mSDVPhoto;
    @BindView(R.id.ivTakePhoto) ImageView mIVTakePhoto;
    @BindView(R.id.tvTakePhoto) TextView mTVTakePhoto;

    /**
     * These codes let onActivityResult tell a camera result from an album result; a result with
     * any other request code is ignored there.
     */
    private final int REQUEST_CODE_FROM_CAMERA = 6;
    private final int REQUEST_CODE_FROM_ALBUM = 7;

    /**
     * The commit button is enabled only while all three flags are true, and every place that
     * changes one of them recomputes the enabled state from all three.
     */
    private boolean hasName = false, hasId = false, hasPhoto = false;

    /**
     * After a camera tap this holds the file returned by takePhoto, whose path onActivityResult
     * reads back. After compression it is replaced by the compressed file, which is the one
     * onClickCommit uploads.
     */
    @State File mImage;
    private String mRemotePhotoUrl;
    @BindView(R.id.rlPhoto) RelativeLayout mRLPhoto;

    public static void launchFrom(Context context) {
        Intent i = new Intent(context, PassportAuthActivity.class);
        context.startActivity(i);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_auth);
        // Views must be bound before initView, because initView attaches listeners to the bound
        // fields.
        ButterKnife.bind(this, this);

        initView();
    }

    private void initView() {
        navigationBar.setTitleText(R.string.auth_passport_title);

        mETName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Raw length is used here, so a name of only spaces still counts as present;
                // onClickCommit trims and checks again.
                hasName = s.length() > 0;
                mTVCommit.setEnabled(hasName && hasId && hasPhoto);
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        mETId.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasId = s.length() > 0;
                mTVCommit.setEnabled(hasName && hasId && hasPhoto);
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        // throttleFirst drops further taps within 500 ms of the first, so a quick double tap opens
        // one chooser, starts one submission or places one call.
        RxView.clicks(mRLPhoto)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> onClickPhoto());

        RxView.clicks(mTVCommit)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> onClickCommit());

        RxView.clicks(mTVPhone)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    Util.callServiceTel(getContext());
                });

        // The customer-service row is hidden when no phone number is configured; otherwise the
        // number is shown underlined as a tappable link.
        String phone = AppSettings.getInstance().getAppSettings().tel;
        if (TextUtils.isEmpty(phone)) {
            mLLCallService.setVisibility(View.GONE);
        } else {
            mLLCallService.setVisibility(View.VISIBLE);
            mTVPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTVPhone.setText(phone);
        }
    }

    private void onClickPhoto() {
        SelectDialog.Params.Builder builder = new SelectDialog.Params.Builder(this);
        String[] itemString = {
            getString(R.string.auth_passport_upload_photo_by_camera),
            getString(R.string.auth_passport_upload_photo_by_album)
        };
        builder.setTitle(getString(R.string.auth_passport_upload_photo_title))
                .setItems(itemString)
                .setOnSelectItemListener((pos) -> {
                    if (pos == 0) {
                        onClickUploadByCamera();
                    } else if (pos == 1) {
                        onClickUploadByAlbum();
                    }
                });
        SelectDialog.newInstance(this, builder.build()).show();
    }

    private void onClickUploadByCamera() {
        // The returned file is stored before the camera result arrives, because the camera branch
        // of onActivityResult reads its path from mImage.
        mImage = takePhoto(REQUEST_CODE_FROM_CAMERA);
    }

    private void onClickUploadByAlbum() {
        // Without external storage the picker is not started and only a toast is shown.
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
    }

    private void onClickCommit() {
        String name = null, id = null;
        if (mETName.getText() != null) name = mETName.getText().toString();
        if (mETId.getText() != null) id = mETId.getText().toString();

        // The untrimmed text is checked first so that a null or empty field stops before trim is
        // called.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }

        if (TextUtils.isEmpty(id)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_id_tip));
            return;
        }

        // Trimming lets whitespace-only input be caught. For example, "  Ann " becomes "Ann",
        // while "   " becomes empty and shows the empty-name tip.
        final String realName = name.trim();
        final String realId = id.trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }
        if (TextUtils.isEmpty(realId)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_id_tip));
            return;
        }
        // A photo is required even though the button state already depends on hasPhoto, because
        // the button state does not cover every way onClickCommit could run.
        if (mImage == null) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_photo_tip));
            return;
        }

        // Every success and error branch below calls dismisLoading, so the dialog is closed
        // whichever way the two requests end.
        showLoadingDialog(this);

        UploadImageRequest uploadImageRequest = new UploadImageRequest();
        List<File> files = new ArrayList<>();
        files.add(mImage);
        // The upload and the user-info update are chained: the second request is only built inside
        // the upload success callback, because it needs the uploaded photo URL.
        ApiClient
                .requestUploadImage(uploadImageRequest, files)
                .subscribe(new Action1<UploadFileResponse>() {
                    @Override public void call(UploadFileResponse uploadFileResponse) {
                        PutUserInfo model = new PutUserInfo();
                        model.idCardNo = realId;
                        // The identity kind is fixed to Passport, which sets this record apart
                        // from other kinds the model can carry.
                        model.IdKind = "Passport";
                        model.realName = realName;
                        model.photoUrl = uploadFileResponse.data.url;

                        ApiClient.modifyUserInfo(model)
                                .subscribe(new Action1<UserInfoResponse>() {
                                    @Override public void call(UserInfoResponse userInfoResponse) {
                                        dismisLoading();
                                        // Status 200 shows a success dialog whose OK button
                                        // finishes the activity. Status 400 shows the server's
                                        // message as a toast. Any other code only closes the
                                        // loading dialog.
                                        if (userInfoResponse.statusCode == 200) {
                                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                                    .setCancelable(true)
                                                    .setTitle(R.string.auth_passport_commit_success_title)
                                                    .setMessage(R.string.auth_passport_commit_success_content)
                                                    .setOkButton(R.string.message_sure, v -> {
                                                        finish();
                                                    })
                                                    .build();
                                            CommonDialog.show(getContext(), params);
                                        } else if (userInfoResponse.statusCode == 400) {
                                            ToastUtil.showToast(userInfoResponse.message);
                                        }
                                    }
                                }, throwable -> {
                                    dismisLoading();
                                    // A ServiceThrowable with code 400 shows the server's message.
                                    // Every other error falls back to the generic upload-failed
                                    // text.
                                    if (throwable != null
                                            && throwable instanceof ServiceThrowable
                                            && ((ServiceThrowable) throwable).getCode() == 400) {
                                        ToastUtil.showToast(throwable.getMessage());
                                    } else {
                                        ToastUtil.showToast(getString(R.string.auth_passport_photo_upload_failed));
                                    }
                                });
                    }
                }, throwable -> {
                    // A failed upload never reaches the user-info request; it only closes the
                    // loading dialog and shows the upload-failed toast.
                    dismisLoading();
                    ToastUtil.showToast(getString(R.string.auth_passport_photo_upload_failed));
                });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture or pick leaves the current photo and flags unchanged.
        if (RESULT_OK != resultCode) return;
        if (requestCode != REQUEST_CODE_FROM_CAMERA && requestCode != REQUEST_CODE_FROM_ALBUM) return;

        String photoPath = null;
        if (requestCode == REQUEST_CODE_FROM_ALBUM) {
            Uri uri = null;
            try {
                // Any exception while resolving the URI is printed and treated like a missing URI,
                // which ends the handling with no change.
                uri = getUri(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) return;

            try {
                // The picked URI is queried for the DATA column, and the first row's value is
                // taken as the image's file path.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver()
                        .query(uri, filePathColumn, null, null, null);
                if (cursor == null) return;

                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photoPath = cursor.getString(columnIndex);
                cursor.close();
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
                return;
            }
        } else {
            // A camera capture is read from the file that was stored when the capture started.
            photoPath = mImage.getPath();
        }

        showLoadingDialog(getContext());
        // Compression runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks below may update views directly.
        BitmapUtil.compressBitmapObservable(getContext(), photoPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override public void call(String path) {
                        DebugLog.v("压缩后的照片路径: " + path);
                        dismisLoading();
                        // The compressed file replaces mImage, so later commits upload the
                        // compressed image.
                        mImage = new File(path);
                        mSDVPhoto.setImageURI(Uri.fromFile(mImage));
                        mIVTakePhoto.setVisibility(View.GONE);
                        mTVTakePhoto.setVisibility(View.VISIBLE);
                        hasPhoto = true;
                        mTVCommit.setEnabled(hasPhoto && hasId && hasName);
                    }
                }, throwable -> {
                    dismisLoading();
                    // On failure the preview is cleared, the take-photo icon comes back and
                    // hasPhoto is reset, which disables the commit button.
                    mSDVPhoto.setImageURI((Uri) null);
                    mIVTakePhoto.setVisibility(View.VISIBLE);
                    mTVTakePhoto.setVisibility(View.GONE);
                    hasPhoto = false;
                    mTVCommit.setEnabled(hasPhoto && hasId && hasName);
                });
    }

    private Uri getUri(Intent intent) throws Exception{
        Uri uri = null;
        Uri selectedImageUri = intent.getData();
        final String scheme = intent.getType();
        // Only a file-scheme URI whose intent type contains image/ is rewritten. Content URIs pass
        // straight through to the end.
        if (selectedImageUri.getScheme().equals("file")
                && scheme.contains("image/")) {// file:///开头的uri
            String path = selectedImageUri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = this.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                // The image's media-store row is looked up by matching its DATA column against the
                // decoded file path, bound as a selection argument.
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        buff.toString(), new String[] { path }, null);
                if (cur == null) {
                    return uri;
                }
                int index = 0;
                cur.moveToFirst();
                // The loop overwrites index with the _ID of each row, so when several rows match,
                // the last one wins.
                while (!cur.isAfterLast()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(index);
                    cur.moveToNext();
                }
                if (index != 0) {
                    Uri uri_temp = Uri
                            .parse("content://media/external/images/media/"+ index);
                    if (uri_temp != null) {
                        selectedImageUri = uri_temp;
                    }
                }
            }
        }
        uri = selectedImageUri;
        return uri;
    }
}
