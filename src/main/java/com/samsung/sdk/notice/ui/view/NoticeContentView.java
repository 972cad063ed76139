package com.samsung.sdk.notice.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.sdk.notice.request.model.Notice;
import com.samsung.ui.resource.ResourceHelper;

/**
 * The body of the login notice dialog: one tab per notice title and a web view showing the
 * content of the selected notice. Tabs run across the top in portrait and down the left side in
 * landscape.
 */
public class NoticeContentView {

    private View view;
    private WebView webView;

    public NoticeContentView(Context context, boolean isPortrait, final Notice[] notices) {
        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context,
                isPortrait ? "samsung_layout_notice_content_v" : "samsung_layout_notice_content_h"), null);
        webView = (WebView) view.findViewById(ResourceHelper.getId(context, "notice_web"));
        final ViewGroup tabs = (ViewGroup) view.findViewById(ResourceHelper.getId(context, "notice_titles"));

        for (int i = 0; i < notices.length; i++) {
            TextView tab = (TextView) LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayout(context, "samsung_layout_notice_tab"), tabs, false);
            tab.setText(notices[i].getTitle());
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tabs, notices, index);
                }
            });
            tabs.addView(tab);
        }
        select(tabs, notices, 0);
    }

    private void select(ViewGroup tabs, Notice[] notices, int index) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
        webView.loadDataWithBaseURL(null, notices[index].getContent(), "text/html", "UTF-8", null);
    }

    public View getView() {
        return view;
    }

    /**
     * Frees the web view; the view must not be used afterwards.
     */
    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
