/*
 * Receives the image loader's callbacks for the coupon captcha image and applies the result to the
 * owning IpayCouponView's views on the activity's UI thread. A failure hides the image and spinner
 * and shows the refresh text, which IpayCouponView uses to retry the load. A success shows the
 * bitmap and hides the spinner and refresh text.
 */
package com.samsung.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.samsung.image.listener.ImageLoadError;
import com.samsung.image.listener.ImageLoadListener;

class CouponCaptchaListener implements ImageLoadListener {

	final IpayCouponView owner;

	CouponCaptchaListener(IpayCouponView owner) {
		this.owner = owner;
	}

	@Override
	public void onLoadFailed(final ImageView imageView, String url,
			ImageLoadError imageLoadError) {

		final Activity activity = owner.activity;
		// Once owner.onDestroy has nulled activity and contentView, a late callback does nothing.
		if (activity == null || owner.contentView == null)
			return;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				owner.verifyCodeImage.setVisibility(View.GONE);
				owner.loadingView.setVisibility(View.GONE);
				owner.verifyCodeRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onLoadComplete(final Bitmap bitmap, final ImageView imageView, String url) {
		final Activity activity = owner.activity;
		if (activity == null || owner.contentView == null)
			return;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);

				owner.loadingView.setVisibility(View.GONE);
				owner.verifyCodeRefresh.setVisibility(View.GONE);
				owner.verifyCodeImage.setVisibility(View.VISIBLE);
			}
		});
	}
}
