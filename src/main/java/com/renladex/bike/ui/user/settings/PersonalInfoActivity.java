/*
 * Shows the signed-in user's avatar, nickname, mobile credential and real-name status, and lets
 * the user replace the avatar through a pick, crop, compress and upload chain. The display is
 * filled from the application's cached UserInfo at creation and again whenever a
 * UserInfoUpdatedEvent arrives. Tapping the avatar runs selectPhoto, which fixes filePath and its
 * content Uri and then opens the gallery. onActivityResult sends the picked image to a crop
 * activity that writes into that Uri. When the crop succeeds, the file is compressed and uploaded,
 * and the returned URL becomes the profile portrait. filePath and imageUri are shared state, so
 * selectPhoto must run before either result is handled.
 */
package com.renladex.bike.ui.user.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoActivity extends UserInfoBaseActivity{

    /**
     * Starts the screen with no extras, because everything it shows comes from the application's
     * cached user info.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        context.startActivity(intent);
    }


    /**
     * These views are null until ButterKnife.bind runs in onCreate, which assigns them from
     * activity_personal_info.
     */
    @BindView(R.id.avatar) SimpleDraweeView avatar;
    @BindView(R.id.nick_name) TextView tvNickName;
    @BindView(R.id.mobile) TextView tvMobile;
    @BindView(R.id.real_name_authenticated) TextView tvRealNameAuthenticated;
    @BindView(R.id.real_name_not_authenticated) TextView tvRealNameNotAuthenticated;
    /**
     * setContentView must come before ButterKnife.bind, because the binder looks up required views
     * in the inflated layout and fails if they are missing.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_S1_2);
        setContentView(R.layout.activity_personal_info);

        ButterKnife.bind(this);

        // The cached user info may be null, for example before it has loaded;
        // refreshUserInfoDisplay then only resets the avatar and the labels.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
    }

    /**
     * Keeps the screen in step when user info changes elsewhere, including after a portrait update
     * triggers UserInfoRequester.refreshUserInfo.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * Clears the avatar and hides both real-name labels so that a refresh never leaves a stale
     * label visible. The nickname and mobile text are not cleared here, so a null user info leaves
     * their previous text in place.
     */
    private void reset() {
        ImageLoader.displayImage(avatar, null);
        tvRealNameAuthenticated.setVisibility(View.INVISIBLE);
        tvRealNameNotAuthenticated.setVisibility(View.INVISIBLE);
    }

    /**
     * Resetting first and then showing one label guarantees that at most one real-name label is
     * visible. For example, with isRealNameVerified true and realName set, the authenticated label
     * becomes visible and shows that name while the other label stays hidden.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        if (userInfo != null) {
            ImageLoader.displayImage(avatar, userInfo.portraitUrl);

            tvMobile.setText(userInfo.credentialCode);
            tvNickName.setText(userInfo.nickName);

            if (!userInfo.isRealNameVerified) {
                tvRealNameNotAuthenticated.setVisibility(View.VISIBLE);
            } else {
                tvRealNameAuthenticated.setVisibility(View.VISIBLE);
                tvRealNameAuthenticated.setText(userInfo.realName);
            }

        }
    }

    @OnClick(R.id.nick_name) public void onClickNickname(View v) {
        ChangeNicknameActivity.launchFrom(getContext());
    }

    /**
     * The not-authenticated label is visible only for unverified users, so this click leads to
     * real-name authentication only in that state.
     */
    @OnClick(R.id.real_name_not_authenticated)
    public void onClickRealNameNotAuthenticated(View v) {
        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
    }

    @OnClick(R.id.change_password)
    public void onClickChangePassword(View v) {
        ChangePasswordActivity.launchFrom(getContext());
    }

    @OnClick(R.id.avatar) public void onClickAvatar(View v){
        selectPhoto();
    }

    /**
     * These request codes tell the two results apart in onActivityResult, so their values must
     * differ.
     */
    private static final int CROP_PHOTO = 2001;
    private final int SELECT_PHOTO = 1000;
    /**
     * Passed to BitmapUtil as the size limit for the compressed avatar file.
     */
    private final int IMG_MAX_SIZE = 10240;
    /**
     * Set by selectPhoto to a new file path. The crop writes into this file through imageUri, and
     * the compress and upload steps read it afterwards.
     */
    private String filePath;

    /**
     * This is the FileProvider content Uri for filePath. It is handed to the crop activity as its
     * output target, and write permission on it is granted in cropPhoto.
     */
    private Uri imageUri;//保存剪切后的图片路径

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (data != null) {
                    // Any non-null pick result is cropped to a 256 by 256 square into imageUri,
                    // whatever the result code is.
                    cropPhoto(data.getData(), 256);
                }
                break;
            case CROP_PHOTO:
                // A cancelled or failed crop does nothing, so the old avatar stays.
                if (RESULT_OK == resultCode) {
                    showLoadingDialog(getContext());
                    // Compression is subscribed on the io scheduler and observed on the main
                    // thread. flatMap then chains the upload, and the returned URL goes to
                    // requestUpgradeProfile. An error in any step reaches the error action, which
                    // toasts the message and closes the loading dialog.
                    BitmapUtil.compressBitmapObservable(getContext(), filePath, IMG_MAX_SIZE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                                // The upload builds its file list from the filePath field at this
                                // moment and ignores the emitted string s.
                                @Override public Observable<UploadFileResponse> call(String s) {
                                    return requestUploadPhotoObservable();
                                }
                            })
                            .subscribe(new Action1<UploadFileResponse>() {
                                @Override public void call(UploadFileResponse uploadFileResponse) {
                                    requestUpgradeProfile(uploadFileResponse.data.url);
                                    dismisLoading();
                                }
                            }, new Action1<Throwable>() {
                                @Override public void call(Throwable throwable) {
                                    ToastUtil.showToast(throwable.getMessage());
                                    dismisLoading();
                                }
                            });

                }
                break;
            default:
                break;
        }
    }

    private void selectPhoto() {
        // Without usable storage the method toasts and returns, so filePath and imageUri keep
        // their earlier values.
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
            return;
        }
        // A new path is taken for every selection, so each crop writes into a fresh file.
        filePath = DiskCacheUtil.getNewPhotoFilePath(getContext());
        File imageFile = new File(filePath);
        // The authority string must match a FileProvider declared for the app; otherwise
        // getUriForFile throws IllegalArgumentException.
        imageUri = FileProvider.getUriForFile(getContext(), "com.renladex.bike.provider",
                imageFile);

        // ACTION_PICK over the external image collection returns the chosen item's Uri in the
        // result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    /**
     * Finds every activity that can handle the intent and, when bGranted is true, grants each
     * package read and write access to imageUri, because the system chooses which app answers the
     * crop. When bGranted is false, the permission is revoked from all packages at once, and only
     * on API 21 or higher.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void doUriPermission(Intent intent, Uri imageUri, Boolean bGranted) {
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> toCamera = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : toCamera) {
            String resolvePackageName = resolveInfo.activityInfo.packageName;
            if (resolvePackageName != null) {
                if (bGranted) {
                    getContext().grantUriPermission(resolvePackageName, imageUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        getContext().revokeUriPermission(imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
        }
    }

    private void cropPhoto(Uri photoUri, int outputSize) {
        // The extras below are read by whichever activity answers this crop action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // With the 1:1 aspect and outputSize 256, the requested output is a 256 by 256 square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize * 1/1);//无论比例如何，在各平台输出结果都是这个固定比例
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);//不返回数据
        // Because return-data is false, the cropped JPEG is written to imageUri, that is, the file
        // at filePath, instead of coming back in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("noFaceDetection", true); // no face detection
        // These flags give the handling activity access to the Uris carried by this Intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        doUriPermission(intent, imageUri, true);//赋予文件的访问权限给各种可能列出的应用程序使用。

        startActivityForResult(intent, CROP_PHOTO);
    }

    private Observable<String> compressBitmapObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override public void call(Subscriber<? super String> subscriber) {
                String oldPath = filePath;
                File file1 = new File(oldPath);
                DebugLog.d("compressBitmap +  " + oldPath);
                if (file1.exists()) {
                    long keyLen1 = file1.length();
                    DebugLog.d("compressBitmap---- " + keyLen1);
                    if (keyLen1 > IMG_MAX_SIZE) {
                        int mQuality = (int) (IMG_MAX_SIZE * 100L / keyLen1);
                        Bitmap bmp = BitmapFactory.decodeFile(oldPath);
                        if (bmp != null && !bmp.isRecycled()) {
                            String newPath = DiskCacheUtil.getNewPhotoFilePath(getContext());

                            File file = new File(newPath);
                            OutputStream outStream;
                            try {
                                outStream = new FileOutputStream(file);
                                bmp.compress(Bitmap.CompressFormat.JPEG, mQuality, outStream);
                                outStream.close();
                                filePath = newPath;

                                DebugLog.d("compressBitmap---- " + filePath);
                            } catch (Exception e) {
                                DebugLog.e(e.getMessage());
                            }
                            bmp.recycle();
                        }
                    }
                }

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(filePath);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Uploads a single file, whatever filePath names when this method is called.
     */
    private Observable<UploadFileResponse> requestUploadPhotoObservable() {
        UploadImageRequest request = new UploadImageRequest();
        List<File> files = new ArrayList<>();
        files.add(new File(filePath));

        return ApiClient.requestUploadImage(request, files);
    }

    /**
     * Puts a profile that carries only the new portrait URL. Both failure callbacks show the same
     * failure toast. On success, UserInfoRequester is asked to refresh the user info.
     */
    private void requestUpgradeProfile(String portraitUrl) {
        showLoadingDialog(getContext());
        final Profile model = new Profile();
        model.portrait = portraitUrl;
        SDKApiClient.getInstance().requestPutProfile(model,new ApiCallback<PutProfileResponse>() {
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                  String responseString) {
                dismisLoading();
                ToastUtil.showToast(R.string.upload_portrait_failed);
            }

            @Override
            public void onApiStatusCode(int msCode, Map<String, String> headers,
                                        String message) {
                dismisLoading();
                ToastUtil.showToast(R.string.upload_portrait_failed);
            }

            @Override
            public void onSuccess(Map<String, String> headers, PutProfileResponse putProfileResponse) {
                dismisLoading();
                ToastUtil.showToast(R.string.upload_portrait_success);
                UserInfoRequester.refreshUserInfo();
            }
        });
    }
}
