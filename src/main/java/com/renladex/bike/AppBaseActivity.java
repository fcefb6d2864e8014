package com.renladex.bike;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.bratarel.loginlib.ui.BaseActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.DiskCacheUtil;

import java.io.File;

/**
 * Base of the app's own screens (the launcher, BaseUiActivity and the screens below it).
 */
public class AppBaseActivity extends BaseActivity {

    /** Set by OpenAdsIntent on screens opened from an ad or a notification. */
    private static final String EXTRA_START_MAIN_ON_BACK_PRESSED = "start_main_on_back_pressed";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().getBooleanExtra(EXTRA_START_MAIN_ON_BACK_PRESSED, false)) {
            MainActivity.launchFrom(this);
        }
    }

    /**
     * Asks the camera for a photo into a new file, which is returned; the result arrives in
     * onActivityResult with the given request code.
     */
    public File takePhoto(int requestCode) {
        File file = new File(DiskCacheUtil.getNewPhotoFilePath(this));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renladex.bike.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
        return file;
    }
}
