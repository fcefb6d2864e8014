package com.renladex.bike.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;

import com.renladex.bike.R;
import com.renladex.bike.service.CheckUpdate;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.util.DiskCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the newer-version prompt and its download, the home pop-up ad, the help sheet. */
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = "com.facebook.imagepipeline.memory")
public class HomeDialogsTest extends HomeTestBase {

    @Test
    public void newerVersionDownloadsThenThePopUpAdAndTheHelpSheetShow() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.members().addAd("BikeAdvertGroup", "HomePop", "Link", server.putFile("pop.png", "image/png", png.toByteArray()), "https://example.org/");
        byte[] apk = new byte[5000];
        server.members().setLatestVersion("2.26.0", "Faster maps", false, apk);
        MainActivity home = startHome();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion");
        assertTrue(texts(prompt.getDialog().getWindow().getDecorView()).contains("Faster maps"));

        prompt.getDialog().findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        Robolectric.buildService(CheckUpdate.class, download).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> { Intent i = shadowOf(app()).getNextStartedActivity(); return i != null && Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction()); }, 5000));
        assertEquals(apk.length, new File(DiskCacheUtil.getDownloadUpdateApk(app()), "gonbike.apk").length());

        prompt.getDialog().findViewById(R.id.close).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AdsHomePopDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();

        home.findViewById(R.id.btn_more_service).performClick();
        idle(200);
        assertTrue(((BottomDialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment")).getDialog().isShowing());
    }
}
