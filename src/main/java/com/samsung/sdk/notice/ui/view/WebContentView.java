package com.samsung.sdk.notice.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.sdk.notice.callback.DialogCloseListener;
import com.samsung.ui.resource.ResourceHelper;

/**
 * A full screen page: a bar with a close button above a web view that loads the url and keeps
 * the links it follows inside itself.
 */
public class WebContentView {

    private View view;
    private WebView webView;
    private DialogCloseListener closeListener;

    public WebContentView(Context context, String url) {
        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "samsung_layout_notice_web"), null);
        webView = (WebView) view.findViewById(ResourceHelper.getId(context, "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        view.findViewById(ResourceHelper.getId(context, "web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.closeDialog();
                }
            }
        });
    }

    public void setDialogCloseListener(DialogCloseListener listener) {
        this.closeListener = listener;
    }

    public View getView() {
        return view;
    }

    /**
     * Steps back in the page history; on the first page it does nothing.
     */
    public void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }
}
