/*
 * Presents a non-cancelable dialog announcing a new app version, showing its description and an
 * update button, and drives the APK download through CheckUpdate. The version arrives as a
 * Parcelable in the fragment arguments and is read in onCreate before onCreateDialog builds the
 * views. Tapping update either installs an APK already present for version.code or starts a
 * download. In that case the fragment registers with EventBus so the ProgressEvent and
 * DownloadApkFailedEvent handlers can update the progress bar and switch the ViewSwitcher back. A
 * failed download turns the button into a retry, and dismissal unregisters from the bus.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.DownloadApkFailedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.service.CheckUpdate;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

public class DialogFragmentCheckVersion extends DialogFragment implements View.OnClickListener {
    private final static String BUNDLE_KEY_VERSION = "version";
    private VersionResponse.Version version;
    private TextView text_title, text_log;
    private RoundCornerProgressBar progress_bar;
    private ViewSwitcher view_switcher;
    /**
     * Set by DownloadApkFailedEvent. The next update tap then restarts the download directly,
     * without checking again for an already loaded APK.
     */
    private boolean downloadFailed = false;
    private TextView mTVUpdate;

    /**
     * Use this factory rather than the constructor, so the version survives fragment recreation
     * through the arguments bundle.
     */
    public static DialogFragmentCheckVersion instance(VersionResponse.Version version) {
        DialogFragmentCheckVersion fragment = new DialogFragmentCheckVersion();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_VERSION, version);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        version = getArguments().getParcelable(BUNDLE_KEY_VERSION);
        // Back presses and outside taps do not close it; only the close button or the update logic
        // can.
        setCancelable(false);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.LLLoginSDK_dialog);
        // The layout is inflated with a null parent, so the root view's XML layout params are not
        // applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_version, null);
        text_title = (TextView) v.findViewById(R.id.title);
        text_log = (TextView) v.findViewById(R.id.content);
        text_log.setMovementMethod(ScrollingMovementMethod.getInstance());
        view_switcher = (ViewSwitcher) v.findViewById(R.id.view_switcher);
        progress_bar = (RoundCornerProgressBar) v.findViewById(R.id.round_corner_progress_bar);
        mTVUpdate = ((TextView) v.findViewById(R.id.btn_update));
        mTVUpdate.setText(getString(R.string.new_version_update));
        v.findViewById(R.id.btn_update).setOnClickListener(this);
        View btn_close = v.findViewById(R.id.close);
        btn_close.setOnClickListener(this);
        if (version != null) {
            text_title.setText(R.string.new_version_title);
            if (!TextUtils.isEmpty(version.description))
                text_log.setText(version.description);
            // Mandatory versions hide the close button with INVISIBLE rather than GONE, which
            // keeps its space in the layout.
            btn_close.setVisibility(version.isMandatory ? View.INVISIBLE : View.VISIBLE);
        }
        dialog.setContentView(v);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                // Retry path. It does not register again because the first attempt's registration
                // is still active; only a 100 progress event or dismissal unregisters.
                if (downloadFailed) {
                    downloadFailed = false;
                    view_switcher.setDisplayedChild(1);
                    progress_bar.setProgress(0);
                    CheckUpdate.showLoadingDialog(getContext(), version);
                } else {
                    if (version != null) {
                        // If the APK for this version code is already present, it is installed
                        // directly with no progress view.
                        if (CheckUpdate.isApkAlreadyLoaded(version.code, getActivity())) {
                            CheckUpdate.update(getActivity());
                        } else {
                            // The guard avoids registering twice, which EventBus rejects, when
                            // update is tapped repeatedly.
                            if (!EventBus.getDefault().isRegistered(this))
                                EventBus.getDefault().register(this);
                            // Switches to the progress child with the bar reset to 0 before the
                            // download starts.
                            view_switcher.setDisplayedChild(1);
                            progress_bar.setProgress(0);
                            CheckUpdate.showLoadingDialog(getContext(), version);
                        }
                    } else
                        dismiss();
                }
                break;
            case R.id.close:
                dismiss();
                // Posted after dismissing, so subscribers learn that the update was declined.
                EventBus.getDefault().post(new OnCancelVersionUpdateEvent());

                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread, choosing the onEventMainThread overload by event
     * type. The float progress is truncated for the bar, for example 99.6 becomes 99. Reaching
     * exactly 100 unregisters and restores the update button.
     */
    public void onEventMainThread(ProgressEvent event) {
        progress_bar.setProgress((int) event.progress);
        if (event.progress == 100f) {
            EventBus.getDefault().unregister(this);
            view_switcher.setDisplayedChild(0);
            downloadFailed = false;
            mTVUpdate.setText(getString(R.string.new_version_update));

        }
    }

    /**
     * Leaves the bus registration in place so that the retry path still receives progress events.
     */
    public void onEventMainThread(DownloadApkFailedEvent event) {
        view_switcher.setDisplayedChild(0);
        downloadFailed = true;
        mTVUpdate.setText(getString(R.string.new_version_download_failed));
    }
}
