package com.samsung.sdk.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.SdkConfig;
import com.samsung.interfaces.activity.BaseActivity;
import com.samsung.interfaces.bean.OrderBean;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.AppInstallUtil;
import com.samsung.utils.Logger;
import com.samsung.utils.PayTypeUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = WebActivity.class.getSimpleName();
	/**
	* 传入的url和title
	*/
	public static final String PARAM_URL = "PARAM_URL";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_ORDERBEAN = "PARAM_ORDERBEAN";

	/**
	 * Result codes passed to SdkMainPayHub.onWebPayCallback by callback.
	 */
	public static final int WEB_PAY_SUCCESS = 0;
	public static final int WEB_PAY_FAIL = 1;

	public static final int WEB_PAY_CANCLE = 2;
	public static final int WEB_PAY_ERROR = 3;
	public static final int WEB_PAY_APP_ERROR = 4;
	public static final int WEB_PAY_WEIXIN_ERROR = 5;

	/**
	* 传入的String类型的支付方式
	*/
	private String payTypeKey = "";

	private String url = "";
	private String type = "";
	private String charset = "";
	/**
	 * Form body built by buildPostData; it is set only when the pay parameter's type is exactly
	 * POST, and it is null if encoding fails.
	 */
	private byte[] postData;

	private WebView webView;
	private ImageView closeButton;
	private TextView titleView;

	private String title;
	private OrderBean orderBean;

	private String  payOrderChannel;

	private String cookie = "";
	private ProgressBar progressBar;

	//回调结果标志
	private boolean resultReceived = false;

	/**
	 * Set when starting the external app throws, so onPostResume does not report success
	 * afterwards.
	 */
	private boolean launchFailed = false;

	//是否请求回调
	private boolean resultCheckEnabled = true;

	/**
	 * Request code for external launches; onActivityResult does not compare it and marks a return
	 * for any result.
	 */
	private final int REQUEST_CODE = 987123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the saved state carries isCreated as true, the activity finishes instead of
		// rebuilding the payment page.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isCreated")) {
			Logger.debug("", TAG + "=======内存异常==========");
			finish();
			return;
		}
		Intent intent = getIntent();
		// With no intent, the method returns before setContentView, so no layout is set.
		if (intent == null) {
			return;
		}
		setContentView(ResourceHelper.getLayoutId(this, "ipay_common_webview_layout"));
		titleView = (TextView) findViewById(ResourceHelper.getViewId(this, "activity_title_bar_middle"));
		ImageView back = (ImageView) findViewById(ResourceHelper.getViewId(this, "activity_title_bar_left"));
		back.setOnClickListener(this);
		closeButton = (ImageView) findViewById(ResourceHelper.getViewId(this, "activity_title_bar_close"));
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);

		TextView right = (TextView) findViewById(ResourceHelper.getViewId(this, "activity_title_bar_right"));
		right.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) findViewById(ResourceHelper.getViewId(this, "webview_progress"));
		progressBar.setVisibility(View.INVISIBLE);

		FrameLayout webContainer = (FrameLayout) findViewById(ResourceHelper.getViewId(this, "fl_webView"));

		// Built from the application context and added to the container in code, so that
		// clearWebViewResource can detach and destroy it.
		webView = new WebView(getApplicationContext());
		webContainer.addView(webView);
		url = intent.getStringExtra(PARAM_URL);
		title = intent.getStringExtra(PARAM_TITLE);
		orderBean = (OrderBean) intent.getSerializableExtra(PARAM_ORDERBEAN);

		// An order with an empty pay parameter is handled like plain browsing, using the intent's
		// URL and title.
		if (orderBean == null || TextUtils.isEmpty(orderBean.getPayParam())) {
			loadUrlWithSettings(url);
		} else {

			title = orderBean.getPayTypeName();
			payTypeKey = orderBean.getPayTypeKey();
			payOrderChannel = orderBean.getPayOrderChannel();
			parsePayParam(orderBean.getPayParam());
			//解析payparam获取url失败
			if (TextUtils.isEmpty(url)) {
				callback(WEB_PAY_FAIL);
				return;
			}
			//需要隐藏显示效果
			if (orderBean.isHidden()) {
				View title_bar = findViewById(ResourceHelper.getViewId(this, "iapppay_ui_title_bar"));
				title_bar.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}

			// Addresses beginning with http load in the WebView; anything else, such as an app
			// scheme, goes to openExternalUrl.
			if (url.startsWith("http") || url.startsWith("https")) {
				loadWebPage(url);
			} else {
				//该地址为app的schema，直接打开
				openExternalUrl(url);
			}

		}

		// Runs on both paths; in browsing mode onReceivedTitle may later replace this text.
		titleView.setText(title);
	}

	/**
	 * A parse error is only logged, and fields already assigned keep their values. When the JSON
	 * has no url key, optString leaves url empty, and onCreate then reports WEB_PAY_FAIL.
	 */
	private void parsePayParam(String param) {
		try {
			JSONObject json = new JSONObject(param);
			url = json.optString("url");
			type = json.optString("type");
			charset = json.optString("charset");
			if ("POST".equals(type)) {
				JSONObject jsonParams = json.optJSONObject("params");

				postData = buildPostData(jsonParams, charset);

			}

		} catch (Exception e) {
			Logger.debug(TAG, e.toString());
		}
	}

	/**
	* 将json对象转为字节
	*/
	private byte[] buildPostData(JSONObject jsonParams, String charset) {
		// Joins key=value pairs with & and URL-encodes each value in the given charset. For
		// example, {a:1, b:"x y"} with UTF-8 gives a=1&b=x+y, with key order set by the JSONObject
		// iterator. A null jsonParams, an unknown charset or an empty object (substring then gets
		// a negative end) all land in the catch and return null.
		StringBuffer sb = new StringBuffer();

		try {
			Iterator<String> iter = jsonParams.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = jsonParams.get(key);
				sb.append(key).append("=").append(URLEncoder.encode(value.toString(), charset)).append("&");
			}

			String tarParamString = sb.toString();
			Logger.debug(TAG, "postDataStr :" + tarParamString);
			// Drops the single trailing & left by the loop.
			tarParamString = tarParamString.substring(0, tarParamString.length() - 1);
			return tarParamString.getBytes(charset);
		} catch (Exception e) {
			Logger.debug(TAG, "将json ---> byte[] :" + e.toString());
			e.printStackTrace();
			return null;
		}
	}

	private void loadWebPage(String url) {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		String originalUserAgent = settings.getUserAgentString();
		// Appends an SDK marker to the WebView's default user agent.
		String newUserAgent = originalUserAgent + " IAppPaySDK/" + "4.3.6_2.0";
		settings.setUserAgentString(newUserAgent);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Raises the minimum font size by 8 over the WebView's current minimum.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, url);

				if (url == null) callback(WEB_PAY_FAIL);
				// Schemes other than http(s) and jsbridge: go to handleUrlScheme, whose return
				// value decides whether the WebView skips the load.
				if (isNonHttpUrl(url)) {
					return handleUrlScheme(url);
				} else if (url.startsWith("http://127.0.0.1/")) {
					if (url.endsWith("SUCCESS") || url.endsWith("UNKNOWN")) {
						callback(WEB_PAY_SUCCESS);
					} else if(url.endsWith("CANCEL")){
						callback(WEB_PAY_CANCLE);
					}else{
						callback(WEB_PAY_FAIL);
					}
				}
				// False lets the WebView load the URL itself.
				return false;
			}

			/**
			 * 完成请求时执行
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				IPayLoadingDialog.dismissDialog();
			}

		});

		// POST sends postData as the request body; any other type loads the page with GET.
		if ("POST".equals(type)) {
			webView.postUrl(url, postData);
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * For an isAlipay pay type it returns false when the wallet package checked above is missing,
	 * so the WebView keeps the URL. On the aliwap channel it disables the success report in
	 * onPostResume. All other cases open the URL externally and return true.
	 */
	private boolean handleUrlScheme(final String url) {
		boolean aliAppInstalled = AppInstallUtil.isAppInstalled(this,"com.eg.android.AlipayGphone");

		if (PayTypeUtils.isAlipay(payTypeKey)) {
			if (!aliAppInstalled) {
				return false;
			} else {
				if("aliwap".equals(payOrderChannel)){
					resultCheckEnabled = false;
				}
			}
		}
		openExternalUrl(url);
		return true;

	}


	//打开不识别的schema链接
	private void openExternalUrl(String url) {
		// Started for a result so onActivityResult can mark the return. If no activity can take
		// the URI, launchFailed is set and the code follows the pay type: isQq gives
		// WEB_PAY_APP_ERROR, isWeixin gives WEB_PAY_WEIXIN_ERROR, and everything else gives
		// WEB_PAY_ERROR.
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			startActivityForResult(it, REQUEST_CODE);
		} catch (Exception e) {
			launchFailed = true;
			if (orderBean != null) {
				String payType = orderBean.getPayTypeKey();

				if (PayTypeUtils.isQq(payType)) {
					callback(WEB_PAY_APP_ERROR);
				} else if (PayTypeUtils.isWeixin(payType)) {
					callback(WEB_PAY_WEIXIN_ERROR);
				} else if(PayTypeUtils.isAlipay(payType)){
					callback(WEB_PAY_ERROR);
				}else {
					callback(WEB_PAY_ERROR);
				}
			} else {
				callback(WEB_PAY_ERROR);
			}
		}
	}

	/**
	 * Used by the browsing client for non-http links; a launch failure is only logged and returned
	 * as false.
	 */
	private boolean openApp(String url) {
		try {

			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			startActivity(it);
		} catch (Exception e) {
			Logger.debug(TAG, "appScheme :" + url + ",打开app失败：" + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, whatever its codes, marks the external app as having come back.
		resultReceived = true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// After a successful external launch returns, success is reported and the activity closes,
		// unless resultCheckEnabled was cleared for the aliwap channel. The flags are reset first
		// so a later resume does not report again.
		if (resultReceived && !launchFailed) {
			resultReceived = false;
			launchFailed = false;
			if (resultCheckEnabled) {
				Logger.debug(TAG, "===开始WEB查询结果===");
				callback(WEB_PAY_SUCCESS);
				finish();
			}
		}
	}

	/**
	 * Every payment outcome passes through here, and each call also finishes the activity.
	 */
	public void callback(final int result) {
		SdkMainPayHub.getInstance().onWebPayCallback(result);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Browsing mode: an empty URL finishes the activity at once. Otherwise display options are set
	 * and a tid cookie holding the device id is built. That cookie is attached only to the start
	 * URL and to links on the same host.
	 */
	private void loadUrlWithSettings(final String url) {
		if (TextUtils.isEmpty(url)) {
			Logger.debug(TAG, "WebActivity --> URL为空，finish");
			WebActivity.this.finish();
			return;
		}

		WebSettings settings = webView.getSettings();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//文字大小调整为100%
			settings.setTextZoom(100);
		}
		//开启JavaScript支持
		settings.setJavaScriptEnabled(true);
		//允许加载网络图片
		settings.setBlockNetworkImage(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0以上安全页面不加载非安全内容
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			WebView.enableSlowWholeDocumentDraw();
		}
		//设置 缓存模式,不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);

		// 支持缩放
		settings.setBuiltInZoomControls(true);

		cookie = "tid=" + SdkConfig.getInstance().getDeviceId();

		cookie = URLDecoder.decode(cookie);

		webView.setWebChromeClient(new WebChromeClient() {

			// 为页面加载进度条赋值
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);

				// Progress at or below 0, or at 100 and above, hides the bar; values in between
				// show it with that value.
				if (newProgress <= 0) {
					progressBar.setProgress(0);

					progressBar.setVisibility(View.GONE);
				} else if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}

			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "URL = " + url);
				//设备标识只给打开页面所在的域名
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost())) {
					syncCookie(url);
				}
				// Non-http links open in another app and return true so the WebView skips them;
				// http links are loaded through view.loadUrl and return false.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					openApp(url);
				} else {

					if (!TextUtils.isEmpty(url)) {
						view.loadUrl(url);
					}
					return false;
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The close button shows only while there is history to go back through.
				if (webView.canGoBack()) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}

		});

		syncCookie(url);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// In payment mode, back always asks for confirmation, and confirming reports
		// WEB_PAY_CANCLE. In browsing mode it steps back through the WebView history before
		// finishing.
		if (orderBean != null) {
			showBackDialog();
		} else {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				WebActivity.this.finish();
			}
		}
	}

	public void showBackDialog() {
		IpayCommonDialog.Builder builder = new IpayCommonDialog.Builder(this);

		builder.setMessageCenter(true).setMessage("确认退出支付？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback(WEB_PAY_CANCLE);
				dialog.dismiss();
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		}).show();

	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by resource name because ResourceHelper resolves them at run
		// time.
		if (v.getId() == ResourceHelper.getViewId(this, "activity_title_bar_left")) {
			onBackPressed();
		} else if (v.getId() == ResourceHelper.getViewId(this, "activity_title_bar_close")) {
			WebActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearWebViewResource();
	}

	/**
	 * Detaches the WebView before stopping and destroying it, then nulls the field so a second
	 * call does nothing.
	 */
	public void clearWebViewResource() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null) ((ViewGroup) parent).removeView(webView);
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.setTag(null);
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
			webView.setVisibility(View.GONE);
			webView = null;
		}
	}

	private void syncCookie(String url) {
		// Sets the device cookie for the given URL in the process-wide CookieManager.
		CookieManager.getInstance().setCookie(url, cookie);
	}

	private boolean isNonHttpUrl(String url) {
		// jsbridge: links count as ordinary URLs and are left to the WebView; the http prefix test
		// also matches https.
		return !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("jsbridge:");
	}

	@Override
	protected boolean isOreoOrAbove() {
		// True on API level 26 (Oreo) and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
}
