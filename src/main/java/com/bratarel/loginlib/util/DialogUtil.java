/*
 * Shows one shared loading indicator, counted across callers, and builds CommonDialog prompts with
 * one or two buttons. Each showLoadingDialog call raises a counter and each dismissLoadingDialog
 * lowers it. The indicator closes only when the count reaches zero or dismissal is forced. The
 * last LoadingDialog built and, when the context is a BaseUiActivity, that activity stay in static
 * fields until dismissal or setLoadingDialogNull clears them.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.view.View;

import com.renladex.bike.BaseUiActivity;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LoadingDialog;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

public class DialogUtil {
	/**
	 * Number of outstanding show requests; set back to zero whenever the indicator actually
	 * closes.
	 */
	private static final AtomicInteger loadingCount = new AtomicInteger(0);

	/**
	 * Replaced on every show call, even when the activity shows the indicator instead.
	 */
	private static LoadingDialog loadingDialog;

	private static BaseUiActivity loadingActivity;

	public static void dismisLoading() {
		dismissLoadingDialog();
	}

	/**
	 * A null context returns before the counter is raised.
	 */
	public static void showLoadingDialog(Context con) {
		if (con == null) return;
		loadingCount.incrementAndGet();

		// BaseUiActivity shows its own dialog, which dismissal closes through the activity. Any
		// other context shows the stored LoadingDialog.
		loadingDialog = new LoadingDialog(con);
		if (con instanceof BaseUiActivity) {
			BaseUiActivity activity = (BaseUiActivity) con;
			activity.showLoadingDialog(con);
			loadingActivity = activity;
		} else {
			loadingDialog.show();
		}
	}

	public static void dismissLoadingDialog() {
		dismissLoadingDialog(false);
	}

	public static void dismissLoadingDialog(boolean force) {
		// Example: after two show calls, the first dismiss takes the count to 1 and leaves the
		// indicator up, and the second takes it to 0 and closes it. Extra dismiss calls push the
		// count negative, still pass the check and are reset to zero. With force set, the
		// indicator closes at any count.
		if ((loadingCount.decrementAndGet() <= 0) || force) {
			loadingCount.set(0);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (loadingActivity != null) {
				// Hands closing to the activity and drops the reference; loadingDialog itself
				// stays referenced until setLoadingDialogNull.
				loadingActivity.dismisLoading();
				loadingActivity = null;
			}
		}
	}

	/**
	 * Drops the static references, which hold the Context the dialog was built with.
	 */
	public static void setLoadingDialogNull() {
		loadingDialog = null;
		loadingActivity = null;
	}

	/**
	 * One-button prompt without a title; the dialog is shown at once and returned so the caller
	 * can dismiss it.
	 */
	public static CommonDialog showDialogOk(Context context, CharSequence message, CharSequence okText, boolean cancelable, View.OnClickListener onClickListenerOk) {
		CommonDialog.Params params = CommonDialog
				.paramsBuilder(context)
				.setCancelable(cancelable)
				.setMessage(message)
				.setOkButton(okText, onClickListenerOk)
				.build();
		return CommonDialog.show(context, params);
	}

	public static CommonDialog showDialogOk(Context context, CharSequence title, CharSequence message, CharSequence okText, boolean cancelable, View.OnClickListener onClickListenerOk) {
		CommonDialog.Params params = CommonDialog
				.paramsBuilder(context)
				.setCancelable(cancelable)
				.setTitle(title)
				.setMessage(message)
				.setOkButton(okText, onClickListenerOk)
				.build();
		return CommonDialog.show(context, params);
	}

	public static CommonDialog showDialogOkCancel(Context context, CharSequence message, CharSequence cancelText, CharSequence okText,
												  View.OnClickListener onClickListenerOk) {
		// Cancelable, with no cancel listener.
		return showDialogOkCancel(context, message, cancelText, okText, true, null, onClickListenerOk);
	}

	public static CommonDialog showDialogOkCancel(Context context, CharSequence message, CharSequence cancelText, CharSequence okText,
												  boolean cancelable, View.OnClickListener onClickListenerCancel, View.OnClickListener onClickListenerOk) {
		CommonDialog.Params params = CommonDialog
				.paramsBuilder(context)
				.setCancelable(cancelable)
				.setMessage(message)
				.setCancelButton(cancelText, onClickListenerCancel)
				.setOkButton(okText, onClickListenerOk)
				.build();
		CommonDialog dialog = CommonDialog.show(context, params);
		return dialog;
	}

	/**
	 * Returns the dialog's observable of button events rather than the dialog itself.
	 */
	public static Observable<RxDialogButton> showDialogOkCancel(Context context, CharSequence title, CharSequence message, CharSequence cancelText, CharSequence okText,
																boolean cancelable, View.OnClickListener onClickListenerCancel, View.OnClickListener onClickListenerOk) {
		CommonDialog.Params params = CommonDialog
				.paramsBuilder(context)
				.setCancelable(cancelable)
				.setTitle(title)
				.setMessage(message)
				.setCancelButton(cancelText, onClickListenerCancel)
				.setOkButton(okText, onClickListenerOk)
				.build();
		CommonDialog dialog = CommonDialog.show(context, params);
		return dialog.getObservable();
	}
}
