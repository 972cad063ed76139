/*
 * Builds the coupon-redemption content view and drives redemption through a three-value state. At
 * 0 only the coupon code is sent. At 1 a captcha is also required. At 2 the exchange has finished
 * and the confirm button does nothing. Confirm sends the code through
 * SdkMainAloneFun.verifyCoupon. The response leads to one of three outcomes: a toast, revealing
 * the captcha input and loading its image through CouponCaptchaListener, or a final result dialog.
 * setDialog must be given the hosting dialog so that closing and onDestroy can dismiss it.
 * onDestroy nulls activity and contentView, and CouponCaptchaListener checks both before it
 * touches any view.
 */
package com.samsung.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.image.ImageLoader;
import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.network.protocol.response.SamCouponRsp;
import com.samsung.sdk.main.SdkMainAloneFun;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCouponResultDialog;
import com.samsung.utils.PayStatistics;
import com.samsung.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpayCouponView implements View.OnClickListener {

	private static final String TAG = IpayCouponView.class.getSimpleName();
	/**
	 * Package-visible so CouponCaptchaListener can read them; both become null in onDestroy.
	 */
	Activity activity = null;
	View contentView = null;

	private TextView titleView;
	private LinearLayout closeButton;

	private RelativeLayout convertArea;
	private EditText couponInput;
	private LinearLayout verifyCodeArea;
	private EditText verifyCodeInput;
	/**
	 * These three are package-visible because CouponCaptchaListener toggles their visibility.
	 */
	ImageView verifyCodeImage;
	TextView verifyCodeRefresh;
	ProgressBar loadingView;
	private Button confirmButton;

	private Dialog dialog;

	private IpayCouponResultDialog resultDialog;

	// 状态 0,初始状态 , 1.需要验证码 ,2 兑换成功，兑换失败，结束
	private int state = 0;

	/**
	 * Set from each failure response that decodes. When the response doesn't decode, it keeps its
	 * earlier value.
	 */
	private String captchaUrl; // 获取验证码图片的地址

	/**
	 * Kept in step with the inputs by their text watchers, always trimmed.
	 */
	private String couponCode = "";
	private String verifyCode = "";

	public IpayCouponView(Activity activity) {
		this.activity = activity;
		contentView = LayoutInflater.from(this.activity).inflate(
				ResourceHelper.getLayoutId(this.activity, "ipay_layout_dialog_coupon"),
				null);
		this.initViews();
	}

	private void initViews() {

		this.titleView = (TextView) contentView.findViewById(ResourceHelper.getId(
				activity, "dialog_title"));
		titleView.setText(ResourceHelper.getString(activity,
				"ipay_coupon_dialog_title"));

		closeButton = (LinearLayout) contentView.findViewById(ResourceHelper.getId(
				activity, "dialog_title_close"));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		convertArea = (RelativeLayout)contentView.findViewById(ResourceHelper.getId(activity, "ipay_dialog_convert_coupon_area"));
		convertArea.setVisibility(View.VISIBLE);
		couponInput = (EditText) contentView.findViewById(ResourceHelper.getId(
				activity, "dialog_coupon_input_et"));
		couponInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				couponCode = s.toString().trim();

				// 代码转换为大写
				if (count > before && !TextUtils.isEmpty(couponCode)) {
					couponCode = couponCode.toUpperCase();
					couponInput.setText(couponCode);
					couponInput.setSelection(couponCode.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		verifyCodeArea = (LinearLayout) contentView
				.findViewById(ResourceHelper.getId(activity,
						"dialog_coupon_verify_code_area"));
		// The captcha area stays hidden until a failure response carries a captcha URL.
		verifyCodeArea.setVisibility(View.GONE);
		verifyCodeInput = (EditText) contentView.findViewById(ResourceHelper.getId(
				activity, "dialog_coupon_verify_code_et"));
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				verifyCode = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		verifyCodeImage = (ImageView) contentView.findViewById(ResourceHelper
				.getId(activity, "dialog_coupon_verify_code_view"));
		verifyCodeRefresh = (TextView) contentView.findViewById(ResourceHelper
				.getId(activity, "dialog_coupon_verify_code_refresh"));
		verifyCodeRefresh.setOnClickListener(this);

		verifyCodeRefresh.setVisibility(View.GONE);
		loadingView = (ProgressBar) contentView.findViewById(ResourceHelper.getId(
				activity, "dialog_coupon_image_loading"));
		loadingView.setVisibility(View.GONE);

		confirmButton = (Button) contentView.findViewById(ResourceHelper.getId(
				activity, "dialog_sure"));
		confirmButton.setOnClickListener(this);

	}

	public View getView() {
		return contentView;
	}

	public void setTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			this.titleView.setText(title);
		}
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by resource ids looked up by name at click time.
		if (v.getId() == ResourceHelper.getId(activity, "dialog_sure")) {
			switch (state) {
			case 0: // 初始状态，只需要检查输入的优惠码是否有值即可
				Logger.debug(TAG, "coupon code :" + couponCode);
				if (TextUtils.isEmpty(this.couponCode)) {
					showToast("请输入优惠码");
					return;
				}
				hideKeyboard(couponInput);// 隐藏软键盘
				// 开始验证
				this.verifyCoupon(couponCode, "");
				break;
			case 1: // 需要验证码状态，需要验证码和优惠券代码的验证
				Logger.debug(TAG, "coupon code :" + couponCode + ",verify code :"
						+ verifyCode);
				if (TextUtils.isEmpty(this.couponCode)) {
					showToast("请输入优惠码");
					return;
				}

				if (TextUtils.isEmpty(this.verifyCode)
						|| verifyCode.length() <= 0) {
					showToast("请输入验证码");
					return;
				}
				hideKeyboard(couponInput);// 隐藏软键盘
				hideKeyboard(verifyCodeInput);// 隐藏软键盘
				this.verifyCoupon(couponCode, verifyCode);
				break;
			default:
				break;
			}

		} else if (v.getId() == ResourceHelper.getId(activity, "dialog_title_close")) {
			// Closing tears down the whole view, including the hosting dialog if one was set.
			this.onDestroy();
		} else if (v.getId() == ResourceHelper.getId(activity,
				"dialog_coupon_verify_code_refresh")) {
			this.loadVerifyCode();
		}
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * The loading dialog opened here is dismissed in both onPostExecute and onError.
	 */
	private void verifyCoupon(String code, String verifyCode) {
		IPayLoadingDialog.showDialog(activity,
				ResourceHelper.getString(activity, "ipay_loading"));
		SdkMainAloneFun.getInstance().verifyCoupon(code, verifyCode,
				new RequestCallback() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(JSONObject result) {

						IPayLoadingDialog.dismissDialog();
						SamCouponRsp couponDesc = SamCouponRsp.decodeJson(
							SamCouponRsp.class, result);
						// A response that fails to decode, or a nonzero RetCode, counts as
						// failure.
						if (couponDesc == null
								|| couponDesc.getmHeader().RetCode != 0) {
							String msg;
							// Toast defaults to 1. With 1 the message is toasted and, if a captcha
							// URL is known, the captcha input appears. Any other value ends the
							// exchange with the failure dialog.
							int toast = 1;
							if (couponDesc != null) {
								msg = couponDesc.getmHeader().ErrMsg;
								toast = result.optInt("Toast", 1);
								captchaUrl = couponDesc.getCaptUrl();
							} else {
								// No decoded response: the network-unavailable string is used, and
								// captchaUrl keeps any earlier value.
								msg = ResourceHelper.getString(SdkConfig
										.getInstance().getContext(),
										"ipay_network_unconnent");
							}

							if (toast == 1) {
								// toast 通知
								showToast(msg);
								if (!TextUtils.isEmpty(captchaUrl)) {
									// 显示验证码
									showVerifyCodeInput();
								}
							} else {

								showFailure(msg);
							}

						} else {

							showSuccess(couponDesc.getDesc());
							Logger.debug(TAG,
									"兑换成功，desc = " + couponDesc.getDesc());

						}
					}

					@Override
					public void onError(JSONObject error) {
						IPayLoadingDialog.dismissDialog();
						String errorMsg = ResourceHelper.getString(SdkConfig
								.getInstance().getContext(), "ipay_network_unconnent");
						try {
							// The error's "Msg" replaces the default text; if it is absent,
							// getString throws and the default stays.
							errorMsg = error.getString("Msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// toast 通知
						showToast(errorMsg);
						Logger.error(TAG, "verifyCouponCode失败"
								+ error.toString());
					}
				});

	}

	private void showSuccess(String desc) {
		// State 2 makes later confirm clicks do nothing.
		state = 2;
		showResultDialog("恭喜您!",
				ResourceHelper.getColor(activity,
						"ipay_color_value_7"), desc);
		//兑换成功
		PayStatistics.logEvent("exchange_success");

	}

	private void showFailure(String errMsg) {
		state = 2;
		this.showResultDialog("很抱歉",
				ResourceHelper.getColor(activity,
						"ipay_color_value_8"), errMsg);
		//兑换失败
		PayStatistics.logEvent("exchange_fail");
	}

	private void showResultDialog(String title, int titleColor, String message) {
		IpayCouponResultDialog.Builder builder = new IpayCouponResultDialog.Builder(
				activity);
		// The result dialog's only button dismisses it and then tears down this view through
		// onDestroy.
		resultDialog =

		builder.setTitle(title).setTitleColor(titleColor).setCancelable(false)
				.setMessage(message)
				.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						IpayCouponView.this.onDestroy();
					}
				}).showCouponResultDialog();
	}

	private void showToast(String message) {
		// Toasts go through the application context rather than the activity.
		ToastUtils.show(activity.getApplication(), message);
	}

	private void showVerifyCodeInput() {
		// Each call reloads the captcha image, so a repeated captcha failure shows a fresh image.
		state = 1;
		verifyCodeArea.setVisibility(View.VISIBLE);
		this.loadVerifyCode();
	}

	private void loadVerifyCode() {
		if (TextUtils.isEmpty(captchaUrl)) {
			Logger.debug(TAG, "验证码图片地址为空");
			return;
		}

		// Only the spinner shows while loading; CouponCaptchaListener later shows either the image
		// or the refresh text.
		loadingView.setVisibility(View.VISIBLE);
		verifyCodeImage.setVisibility(View.GONE);
		verifyCodeRefresh.setVisibility(View.GONE);

		ImageLoader.getInstance().loadImage(verifyCodeImage, captchaUrl,
				new CouponCaptchaListener(this));
	}

	/**
	 * Dismisses the result dialog first, then drops the activity and view, then dismisses the
	 * hosting dialog. With activity null, captcha callbacks that arrive later return at once.
	 */
	public void onDestroy() {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
		resultDialog = null;

		activity = null;
		contentView = null;
		// 关闭弹出框
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		this.dialog = null;
	}

}
