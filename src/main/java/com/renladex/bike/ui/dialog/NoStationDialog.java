/*
 * Shows a configurable dialog with title, message, phone number, a portage block, cancel and OK
 * buttons and an image. Callers fill a Params object through its Builder and pass it to
 * newInstance or show. onCreate reads it to populate the views, so it has to be set before the
 * dialog is first shown. Clicks reach the listeners in Params either through onClick or, once
 * getObservable is subscribed, through RxBinding streams that also report which button was
 * pressed.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import rx.Observable;
import rx.Subscriber;

public class NoStationDialog extends Dialog implements View.OnClickListener {
	private TextView title, message, phoneNumber, portage, cancel, ok, callService, portageTitle, portageWarning;
	private View buttonSeparator, close;
	private SimpleDraweeView mSDVAd;
	private Params mParams;

	/**
	 * Only stores the params; the views are filled later in onCreate, so calling setParams again
	 * before the first show replaces what will be displayed.
	 */
	public static NoStationDialog newInstance(Context context, Params params) {
		NoStationDialog dialog = new NoStationDialog(context);
		dialog.setParams(params);
		return dialog;
	}
	public static NoStationDialog show(Context context, Params params) {
		NoStationDialog dialog = newInstance(context, params);
		dialog.show();
		return dialog;
	}
	public static Params.Builder paramsBuilder(Context context) {
		return new Params.Builder(context);
	}

	/**
	 * Holds display text and callbacks; unset text stays null and unset resource ids stay 0, which
	 * onCreate treats as absent.
	 */
	public static class Params {
		private CharSequence title, message, callService, phoneNumber, customFormatting, portage, cancelText, okText, portageTitle, portageWarning;
		private View.OnClickListener  onPhoneClickListener, onCancelClickListener, onOkClickListener, onImageClickListener;
		private boolean cancelable, showClose;
		private int drawableId, titleLeftDrawableId;
		private String imageUrl;

		/**
		 * Every setter writes into the same Params instance and returns the builder for chaining.
		 * A later setter for the same field overwrites an earlier one, and setImageUrl and
		 * setImageId share one image click listener.
		 */
		public static class Builder {
			private Params mParams;
			private Context mContext;

			public Builder(Context context) {
				this.mContext = context;
				mParams = new Params();
			}

			public Builder setCancelable(boolean cancelable) {
				mParams.cancelable = cancelable;
				return this;
			}

			public Builder setShowClose(boolean showClose) {
				mParams.showClose = showClose;
				return this;
			}

			public Builder setTitle(@StringRes int titleId) {
				mParams.title = mContext.getText(titleId);
				return this;
			}

			public Builder setTitle(CharSequence title) {
				mParams.title = title;
				return this;
			}

			public Builder setMessage(@StringRes int messageId) {
				mParams.message = mContext.getText(messageId);
				return this;
			}

			public Builder setMessage(CharSequence message) {
				mParams.message = message;
				return this;
			}

			public Builder setCallService(@StringRes int callServiceId) {
				mParams.callService = mContext.getText(callServiceId);
				return this;
			}

			public Builder setCallService(CharSequence callService) {
				mParams.callService = callService;
				return this;
			}

			public Builder setPhoneNumber(@StringRes int phoneNumberId, View.OnClickListener listener) {
				mParams.phoneNumber = mContext.getText(phoneNumberId);
				mParams.onPhoneClickListener = listener;
				return this;
			}

			public Builder setPhoneNumber(CharSequence phoneNumber, View.OnClickListener listener) {
				mParams.phoneNumber = phoneNumber;
				mParams.onPhoneClickListener = listener;
				return this;
			}

			public Builder setImageUrl(String imageUrl, View.OnClickListener listener) {
				mParams.imageUrl = imageUrl;
				mParams.onImageClickListener = listener;
				return this;
			}

			public Builder setImageId(@DrawableRes int drawableId, View.OnClickListener listener) {
				mParams.drawableId = drawableId;
				mParams.onImageClickListener = listener;
				return this;
			}

			public Builder setTitleLeftDrawable(@DrawableRes int drawableId) {
				mParams.titleLeftDrawableId = drawableId;
				return this;
			}

			public Builder setPortageTitle(CharSequence title) {
				mParams.portageTitle = title;
				return this;
			}

			public Builder setPortageWarning(CharSequence warning) {
				mParams.portageWarning = warning;
				return this;
			}

			/**
			 * format is shown before portage, and the two joined together also form the text that
			 * gets highlighted inside the message.
			 */
			public Builder setPortage(CharSequence format, CharSequence portage) {
				mParams.customFormatting = format;
				mParams.portage = portage;
				return this;
			}

			public Builder setCancelButton(@StringRes int textId, View.OnClickListener listener) {
				mParams.cancelText = mContext.getText(textId);
				mParams.onCancelClickListener = listener;
				return this;
			}

			public Builder setCancelButton(CharSequence text, View.OnClickListener listener) {
				mParams.cancelText = text;
				mParams.onCancelClickListener = listener;
				return this;
			}

			public Builder setOkButton(@StringRes int textId, View.OnClickListener listener) {
				mParams.okText = mContext.getText(textId);
				mParams.onOkClickListener = listener;
				return this;
			}

			public Builder setOkButton(CharSequence text, View.OnClickListener listener) {
				mParams.okText = text;
				mParams.onOkClickListener = listener;
				return this;
			}

			/**
			 * Returns the builder's own instance rather than a copy, so setters called after build
			 * still change that Params.
			 */
			public Params build() {
				return mParams;
			}
		}
	}

	public NoStationDialog(Context context) {
		this(context, R.style.LLLoginSDK_dialog);
	}

	public NoStationDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_no_station);

		title = (TextView) findViewById(R.id.title);
		close = findViewById(R.id.close);
		message = (TextView) findViewById(R.id.content);
		callService = (TextView) findViewById(R.id.tvCallService);
		phoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		portageTitle = (TextView) findViewById(R.id.tvPortageTitle);
		portage = (TextView) findViewById(R.id.tvPortage);
		portageWarning = (TextView) findViewById(R.id.tvPortageWarning);
		cancel = (TextView) findViewById(R.id.tvCancel);
		ok = (TextView) findViewById(R.id.tvOK);
		buttonSeparator = findViewById(R.id.line2);
		mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);

		close.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		phoneNumber.setOnClickListener(this);
		mSDVAd.setOnClickListener(this);
		// With no params the views keep their layout defaults, but onClick still reads mParams.
		if (mParams != null) {
			this.setCancelable(mParams.cancelable);
			// INVISIBLE keeps the close button's space in the layout, unlike the GONE used for the
			// title and cancel.
			close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
			ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, title);

			// Hides the cancel button together with its separator, so a lone OK button has no
			// stray line beside it.
			ViewUtil.setVisibility(TextUtils.isEmpty(mParams.cancelText) ? View.GONE : View.VISIBLE,
					cancel, buttonSeparator);
			title.setText(mParams.title);
			// Both parts go through string concatenation and String.valueOf, so a null part
			// becomes the text null. For example, format "Cost: " and portage "12" give "Cost:
			// 12", which is highlighted wherever it appears in the message.
			SpannableStringBuilder builder = buildFormattedMessage(mParams.customFormatting + String.valueOf(mParams.portage), String.valueOf(mParams.message));
			message.setText(builder);
			callService.setText(mParams.callService);
			phoneNumber.setText(mParams.phoneNumber);
			phoneNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			cancel.setText(mParams.cancelText);
			ok.setText(mParams.okText);

			// Both sources may be set; the drawable id below is applied afterwards, so it replaces
			// the URL image.
			if (!TextUtils.isEmpty(mParams.imageUrl)) {
				ImageLoader.displayImage(mSDVAd, mParams.imageUrl);
			}

			if (mParams.drawableId != 0) {
				// Builds a resource URI from the package name and numeric id, so the drawee view
				// loads a local drawable the same way it loads a remote image.
				Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + mParams.drawableId);
				mSDVAd.setImageURI(uri);
			}

			if (mParams.titleLeftDrawableId != 0) {
				Drawable drawable = getContext().getResources().getDrawable(mParams.titleLeftDrawableId);
				// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
				// minimum size first; without bounds the icon would not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				title.setCompoundDrawables(drawable, null, null, null);
			}

			portageTitle.setText(mParams.portageTitle);
			portageWarning.setText(mParams.portageWarning);
			portage.setText(getFormattedPortage(mParams.customFormatting, mParams.portage));
		}
	}

	/**
	 * Enlarges only the portage part with a 60-pixel absolute size, and null parts become empty
	 * strings. Example: format "Cost: " (6 chars) and portage "12" put the span at indices 6 to 8.
	 */
	private SpannableStringBuilder getFormattedPortage(CharSequence format, CharSequence portage) {
		String strFormat = format == null ? "" : String.valueOf(format);
		String strPortage = portage == null ? "" : String.valueOf(portage);
		String strContent = strFormat + strPortage;

		SpannableStringBuilder builder = new SpannableStringBuilder(strContent);
		builder.setSpan(new AbsoluteSizeSpan(60), strFormat.length(), strFormat.length() + strPortage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Returns the message unstyled when there is nothing to highlight, and null when the message
	 * is empty, which makes setText show nothing. Otherwise it colours the first occurrence of
	 * strFormat. For "Pay Cost: 12 now" and strFormat "Cost: 12" the index is 4 and the span runs
	 * from 4 to 12; if strFormat is not found, no span is added.
	 */
	private SpannableStringBuilder buildFormattedMessage(String strFormat, String original) {
		SpannableStringBuilder builder;
		if (TextUtils.isEmpty(strFormat))
			builder = new SpannableStringBuilder(original);
		else if (TextUtils.isEmpty(original))
			return null;
		else {
			int index = original.indexOf(strFormat);
			builder = new SpannableStringBuilder(original);
			if (index >= 0) {
				builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)), index, index + strFormat.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * Close, cancel and OK dismiss before calling their listeners, while the phone number and
	 * image keep the dialog open. mParams is read without a null check, so params must have been
	 * set.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			dismiss();
		} else if (id == R.id.tvCancel) {
			dismiss();
			if (mParams.onCancelClickListener != null)
				mParams.onCancelClickListener.onClick(v);
		} else if (id == R.id.tvOK) {
			dismiss();
			if (mParams.onOkClickListener != null)
				mParams.onOkClickListener.onClick(v);
		} else if (id == R.id.tvPhoneNumber) {
			if (mParams.onPhoneClickListener != null)
				mParams.onPhoneClickListener.onClick(v);
		} else if (id == R.id.sdvAd) {
			if (mParams.onImageClickListener != null)
				mParams.onImageClickListener.onClick(v);
		}
	}

	public void setParams(Params params) {
		this.mParams = params;
	}

	/**
	 * Each subscription runs onSubscribe, which needs the views from onCreate, so subscribe only
	 * after the dialog has been shown.
	 */
	public Observable<RxDialogButton> getObservable() {
		return Observable.create(onSubscribe);
	}

	/**
	 * RxView.clicks installs its own click listener on each view, replacing the one set in
	 * onCreate. After subscribing, these four views are handled here while the close icon still
	 * goes through onClick. OK and cancel emit one RxDialogButton with their state and then
	 * complete; phone number and image complete without emitting.
	 */
	private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
		@Override
		public void call(final Subscriber<? super RxDialogButton> subscriber) {
			RxView.clicks(ok).subscribe(v -> {
				dismiss();
				if (mParams.onOkClickListener != null)
					mParams.onOkClickListener.onClick(ok);
				RxDialogButton rdb = new RxDialogButton();
				rdb.state = RxDialogButton.ButtonState.OK;
				subscriber.onNext(rdb);
				subscriber.onCompleted();
			});
			RxView.clicks(cancel).subscribe(v -> {
				dismiss();
				if (mParams.onCancelClickListener != null)
					mParams.onCancelClickListener.onClick(cancel);
				RxDialogButton rdb = new RxDialogButton();
				rdb.state = RxDialogButton.ButtonState.CANCEL;
				subscriber.onNext(rdb);
				subscriber.onCompleted();
			});
			RxView.clicks(phoneNumber).subscribe(v -> {
				if (mParams.onPhoneClickListener != null)
					mParams.onPhoneClickListener.onClick(phoneNumber);
				subscriber.onCompleted();
			});
			RxView.clicks(mSDVAd).subscribe(v -> {
				if (mParams.onImageClickListener != null)
					mParams.onImageClickListener.onClick(mSDVAd);
				subscriber.onCompleted();
			});
		}
	};
}
