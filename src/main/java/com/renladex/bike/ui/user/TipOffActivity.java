/*
 * Collects a tip-off report about a bike. The user checks one category, scans a bike code,
 * attaches at least one uploaded photo and can add text, and all of it goes out in one feedback
 * request. Categories are read from a local cache, refreshed from the server, then inflated as
 * single-choice checkboxes in radioGroup, whose tag holds the chosen item id. Each photo is
 * compressed and uploaded after the camera returns, and imageUrl and urlPathMap track the uploaded
 * URLs by local path. Icepick saves the @State fields, so a recreated screen keeps its bike code,
 * photos, category list and selection.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.bundle.StringArrayBundler;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.SpanableUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TipOffActivity extends BaseUiActivity {

    /**
     * Request code for the camera result in onActivityResult; it must differ from
     * REQUESTCODE_SANCODE so the two results can be told apart.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;
    private final int REQUESTCODE_SANCODE = 4;

    /**
     * The intent carries no extras; every input is gathered on this screen.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, TipOffActivity.class);
        context.startActivity(intent);
    }

    /**
     * URLs returned by the image upload, sent as photoUrls on submit; submission is refused while
     * this list is empty.
     */
    @State(StringArrayBundler.class)
    List<String> imageUrl = new ArrayList<>();
    @BindView(R.id.tv_character)
    TextView tvCharacter;
    @BindView(R.id.viewswitcher)
    ViewSwitcher scanViewSwitcher;
    @BindView(R.id.tv_scan)
    TextView tvScan;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_re_scancode)
    TextView tvRescan;
    /**
     * Category groups shown as choices; when Icepick restores a non-empty list, onCreate skips the
     * cache and the network and binds it directly.
     */
    @State(SerializableListBundler.class)
    List<FeedbackCategorie.FeedbackCategoryClass> clazzs;

    @BindView(R.id.character_editext)
    CharacterEditext characterEditext;
    private View selectedView;
    /**
     * Id of the checked category item, kept so bindData can check the same item again after
     * recreation.
     */
    @State
    String selectedClazzId;
    /**
     * First the file the camera writes to, then the compressed file once compression finishes; it
     * is saved because the camera may return to a recreated activity.
     */
    @State
    File imagePath;
    EditText etlable;
    /**
     * Code returned by the scan screen; submit refuses to run while it is empty.
     */
    @State
    String bikeCode;
    PickPictureLayout pickPictureLayout;
    RadioGroup radioGroup;
    @BindView(R.id.tv_service_tel)
    TextView tvServiceTel;
    @BindView(R.id.tv_tipoff_tip)
    TextView tvTipOffTip;
    /**
     * Maps a local photo path to its uploaded URL, so the remove listener can drop the matching
     * entry from imageUrl.
     */
    @State(MapBundler.class)
    Map<String, String> urlPathMap = new HashMap<>();
    @BindView(R.id.tv_report_explain)
    TextView tvTipoffExplain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoff);
        // Restoring before the category check below lets a recreated activity reuse clazzs,
        // selectedClazzId and bikeCode.
        Icepick.restoreInstanceState(this, savedInstanceState);
        navigationBar.setTitleText(R.string.P1_9_S1_1);
        ButterKnife.bind(this, this);

        tvTipoffExplain.setText("");
        // Report stays disabled until a category checkbox is checked in bindData.
        findViewById(R.id.btn_report).setEnabled(false);
        tvServiceTel.setText(Html.fromHtml(getResources().getString(R.string.P2_2_3_S1_1)));
        SpanableUtil.addHrefClickCustomTel(this, tvServiceTel, getResources().getColor(R.color.purple_4));
        etlable = characterEditext.getEditext();
        // Caps the description at 140 characters.
        characterEditext.setMax(140);
        etlable.setHint(R.string.P1_4_1_S1_3);
        radioGroup = (RadioGroup) findViewById(R.id.rg_tipoff);
        pickPictureLayout = (PickPictureLayout) findViewById(R.id.layout_pick_pic);
        Spannable spannable = SpanableUtil.makeTextSizeSpanable(this, 20, Html.fromHtml(getResources().getString(R.string.P1_9_S1_2)), 9, 11);
        SpanableUtil.makeTextSizeSpanable(this, 20, spannable, 16, 18);
        tvTipOffTip.setText(GoBikeHtml.fromHtml(this, R.string.P1_9_S1_2));
        //获取分类
        if (clazzs == null || clazzs.size() == 0) {
            // Cached categories fill clazzs first, so the error handler below can still bind them
            // if the request fails.
            FeedbackCategorie.FeedbackCategoryClass[] feedbackCategoryClasses = SnappyDBUtil.getObjectArray("tip_off", FeedbackCategorie.FeedbackCategoryClass.class, "Api_Cache");
            if (feedbackCategoryClasses != null)
                clazzs = Arrays.asList(feedbackCategoryClasses);
            // Fresh categories overwrite the same cache key before they are passed on, so the next
            // launch reads them.
            ApiClient.getFeedbackCategories(this.toString(), FeedbackCategory.newInstance(FeedbackCategoryKind.TipOff)).flatMap(new Func1<FeedbackCategorieResponse, Observable<List<FeedbackCategorie.FeedbackCategoryClass>>>() {
                @Override
                public Observable<List<FeedbackCategorie.FeedbackCategoryClass>> call(FeedbackCategorieResponse feedbackCategorieResponse) {
                    SnappyDBUtil.saveObjectArray("tip_off", feedbackCategorieResponse.data.items.toArray(), "Api_Cache");
                    return Observable.just(feedbackCategorieResponse.data.items);
                }
            }).subscribe(new Action1<List<FeedbackCategorie.FeedbackCategoryClass>>() {
                @Override
                public void call(List<FeedbackCategorie.FeedbackCategoryClass> feedbackCategoryClasses) {
                    // On success, bindData runs once with the server list; cached data loaded
                    // above is not bound separately.
                    clazzs = feedbackCategoryClasses;
                    bindData();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ToastUtil.showToast(throwable.getMessage());
                    // With neither cache nor network, no category is shown and Report stays
                    // disabled.
                    if (clazzs != null) {
                        bindData();
                    }
                }
            });
        } else {
            bindData();
        }

        pickPictureLayout.setAddclickListsner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the target file so onActivityResult can read the photo back.
                imagePath = takePhoto(REQUESTCODE_TAKEPHOTO);
            }
        });
        pickPictureLayout.setRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is used as the local-path key under which onActivityResult stored the
                // URL; the URL is looked up before the map entry is removed.
                imageUrl.remove(urlPathMap.get(v.getTag()));
                urlPathMap.remove(v.getTag());
            }
        });
        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order photos, bike code, category, and only the first failure
                // is reported.
                if (imageUrl.size() <= 0) {
                    DialogUtil.showDialogOk(getContext(), getString(R.string.P1_9_D1_1), getString(R.string.P0_4_D2_3), true, null);
                } else if (TextUtils.isEmpty(bikeCode)) {
                    DialogUtil.showDialogOk(getContext(), getString(R.string.please_input_bikecode), getString(R.string.P0_4_D2_3), false, null);
                } else if (TextUtils.isEmpty((String) radioGroup.getTag())) {
                    ToastUtil.showToast(R.string.please_choose_tipoff_class);
                } else {
                    FeedbakRequest.FeedBackRequestItem item = new FeedbakRequest.FeedBackRequestItem();
                    item.categoryItemId = (String) radioGroup.getTag();
                    item.description = etlable.getText().toString();
                    item.photoUrls = imageUrl;
                    item.bikeCode = bikeCode;
                    showLoadingDialog(getContext());
                    // On success the loading dialog is dismissed, a toast is shown and the screen
                    // closes.
                    ApiClient.feedback(this, FeedbakRequest.instance(item)).subscribe(new Action1<ResponseModel>() {
                        @Override
                        public void call(ResponseModel responseModel) {
                            if (responseModel != null) {
                                dismisLoading();
                                ToastUtil.showToast(getString(R.string.report_failure_succeed));
                                finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ThrowableExtension.printStackTrace(throwable);
                            dismisLoading();
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    });
                }

            }
        });
        // Shows a restored bike code again after recreation.
        if (!TextUtils.isEmpty(bikeCode)) showReScanView(bikeCode);
        // throttleFirst ignores further taps within 800 ms, so a burst of taps opens one scan
        // screen.
        RxView.clicks(tvScan).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClickScan();
            }
        });

        // The rescan link follows the same path, and a new result replaces the current code.
        RxView.clicks(tvRescan).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClickScan();
            }
        });

        // Loads optional explanation text, separate from the report flow.
        requestMessageInTipOff();
    }

    private void requestMessageInTipOff() {
        // Errors become an empty stream, so a failed request leaves the explanation blank and
        // finishes quietly.
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        AdGroupsResponse.Data adGroupsData = adGroupsResponse.data;
                        if(null == adGroupsData || null == adGroupsData.items) {
                            return;
                        }

                        // Only the first group whose adPosition is "MessageInTipOff" is used.
                        for(AdGroupsResponse.Data.AdGroup group : adGroupsData.items) {
                            if("MessageInTipOff".equals(group.adPosition)) {
                                processMessageInTipOff(group);
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * Shows the title of the group's first ad as the explanation; an empty list or a null first
     * entry leaves it blank.
     */
    private void processMessageInTipOff(AdGroupsResponse.Data.AdGroup adGroup) {
        DebugLog.i("processMessageInTipOff");
        ArrayList<Ads> adsList = adGroup.ads;
        if(ListUtil.isEmpty(adsList)) {
            DebugLog.i("ads list is empty");
            return;
        }

        Ads ads = ListUtil.getFirst(adsList);
        if(null == ads) {
            DebugLog.i("ads is null");
            return;
        }

        String tip = ads.data.title;

        runOnUiThread(() -> tvTipoffExplain.setText(tip));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates one checkbox into radioGroup for each non-null item of each non-empty class, in
     * list order. Checking one stores its id in selectedClazzId and the group tag, unchecks the
     * rest and enables Report. Unchecking clears the tag only if it still holds that item's id.
     * For example, after checking B while A is checked, the tag becomes B; A's uncheck then sees B
     * and leaves it alone.
     */
    private void bindData() {
        for (FeedbackCategorie.FeedbackCategoryClass clazz : clazzs) {
            if (clazz == null || ListUtil.isEmpty(clazz.items)) continue;
            for (FeedbackCategorie.Item item : clazz.items) {
                if (item == null)
                    continue;
                final View baseView = LayoutInflater.from(getContext()).inflate(R.layout.item_tipoff, radioGroup, false);
                radioGroup.addView(baseView);
                CheckBox rb = (CheckBox) baseView.findViewById(R.id.rb);
                rb.setText(item.name);
                RxCompoundButton.checkedChanges(rb).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            selectedClazzId = item.id;
                            radioGroup.setTag(selectedClazzId);
                            setOtherViewUnChecked(baseView);
                            findViewById(R.id.btn_report).setEnabled(true);
                        } else {
                            if (item.id.equals(radioGroup.getTag())) {
                                radioGroup.setTag(null);
                            }
                        }
                    }
                });
                // Remembers the view of the restored selection; if several items share the id, the
                // last one wins.
                if (item.id.equals(selectedClazzId)) {
                    selectedView = baseView;
                }
            }
        }
        if (selectedView != null) {
            // Checking it fires the listener above, which sets the tag again and enables Report.
            selectedView.post(new Runnable() {
                @Override
                public void run() {
                    ((CheckBox) selectedView.findViewById(R.id.rb)).setChecked(true);
                }
            });
        }
    }

    /**
     * Purpose 0 is passed to the scan screen, whose result comes back as the "bike_code" extra.
     */
    public void onClickScan() {
        Intent intent = new Intent(this, GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 0);
        startActivityForResult(intent, REQUESTCODE_SANCODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == RESULT_OK) {
            // Compression runs on the io scheduler. The flatMap runs on the main thread, so it can
            // add the preview and show the loading dialog before the upload starts. imagePath is
            // swapped for the compressed file, so the map key matches the path given to addFile.
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(String path) {
                            DebugLog.v("压缩后的照片路径: " + path);
                            imagePath = new File(path);
                            pickPictureLayout.addFile(path);
                            UploadImageRequest request = new UploadImageRequest();
                            List<File> list = new ArrayList<File>();
                            list.add(imagePath);
                            showLoadingDialog(getContext());
                            return ApiClient.requestUploadImage(request, list);
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UploadFileResponse>() {
                        @Override
                        public void call(final UploadFileResponse response) {
                            // The URL is stored under the compressed path, the same string passed
                            // to addFile.
                            imageUrl.add(response.data.url);
                            urlPathMap.put(imagePath.getPath(), response.data.url);
                            dismisLoading();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure, the preview for the current path is removed and the
                            // error message is shown.
                            pickPictureLayout.removeUrl(imagePath.getPath());
                            ToastUtil.showToast(throwable.getMessage());
                            dismisLoading();
                        }
                    });
        } else if (requestCode == REQUESTCODE_SANCODE && resultCode == RESULT_OK) {
            bikeCode = data.getStringExtra("bike_code");
            showReScanView(bikeCode);
        }
    }

    /**
     * Flips the switcher from the scan prompt to the code view only the first time and grows it to
     * 140 dp; later calls just update the text.
     */
    public void showReScanView(String bikeCode) {
        if (scanViewSwitcher.getCurrentView() == tvScan) {
            scanViewSwitcher.showNext();
            ViewGroup.LayoutParams layoutParams = scanViewSwitcher.getLayoutParams();
            layoutParams.height = DimenUtil.dpToPx(getContext(), 140.0F);
            scanViewSwitcher.setLayoutParams(layoutParams);
        }
        tvCode.setText(bikeCode);
    }

    /**
     * Unchecks every checkbox except the one in view; each uncheck runs that item's listener from
     * bindData.
     */
    public void setOtherViewUnChecked(View view) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View baseView = radioGroup.getChildAt(i);
            if (baseView != view) {
                CheckBox rb = (CheckBox) baseView.findViewById(R.id.rb);
                rb.setChecked(false);
            }
        }
    }

    /**
     * Closes any loading dialog as the screen finishes.
     */
    @Override
    public void finish() {
        super.finish();
        dismisLoading();
    }

    /**
     * Closes the dialog again on destroy, for paths that skip finish().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismisLoading();
    }
}
