/*
 * Shows a title, a message and one or two buttons as a dialog. A Builder holds the texts, button
 * style and listeners. build() stores it as a Serializable under "data" in the fragment arguments,
 * and initData reads it back and binds it to the views that findViews found. Each button click
 * runs its listener, if one is set, and then dismisses. The width follows the host activity's
 * requested orientation.
 */
package com.samsung.ui.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.samsung.utils.ScreenUtils;
import com.samsung.ui.resource.ResourceHelper;

import java.io.Serializable;

public class CommonDialog extends BaseDialogFragment {

    /**
     * The simple class name, used as the fragment tag in showDialog.
     */
    private static final String TAG = CommonDialog.class.getSimpleName();

    /**
     * Set by readArguments. It stays null when there are no arguments; nothing is then bound, and
     * clicks only dismiss.
     */
    private Builder data;

    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;

    public static class Builder implements Serializable {
        /**
         * 标题
         */
        private String title;
        /**
         * 描述 可用\n换行
         */
        private String content;
        /**
         * 取消按钮文字
         */
        private String cancelText;
        /**
         * 确定按钮文字
         */
        private String confirmText;
        /**
         * 按钮式样
         */
        private ButtonStyle style = ButtonStyle.CONFIRM_CANCEL;
        /**
         * 取消按钮点击回调
         */
        private CancelListener cancelListener;
        /**
         * 确定按钮点击回调
         */
        private ConfirmListener confirmListener;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setStyle(ButtonStyle style) {
            this.style = style;
            return this;
        }

        public CommonDialog build() {
            return CommonDialog.newInstance(this);
        }

    }

    /**
     * The Builder travels in the arguments Bundle, so it is read again from there whenever the
     * view is rebuilt.
     */
    private static final CommonDialog newInstance(Builder data) {
        CommonDialog fragment = new CommonDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * return layout id
     */
    @Override
    protected Object getLayout() {
        return ResourceHelper.getLayoutId(getActivity(), "ipay_dialog_common");
    }

    @Override
    protected void findViews() {
        titleView = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_title"));
        messageView = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_content"));
        cancelButton = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_cancel"));
        confirmButton = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_dialog_confirm"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before bindData, which returns at once while data is null.
        readArguments();
        bindData();
    }

    private void bindData() {
        if (data == null) return;

        if (!TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the title's space in the layout when no title is
            // given.
            titleView.setVisibility(View.INVISIBLE);
        }

        // An empty message or button text leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(data.content)) {
            messageView.setText(data.content);
        }

        if (!TextUtils.isEmpty(data.cancelText)) {
            cancelButton.setText(data.cancelText);
        }

        if (!TextUtils.isEmpty(data.confirmText)) {
            confirmButton.setText(data.confirmText);
        }

        switch (data.style) {
            case CONFIRM:
                // GONE takes the cancel button out of the layout, leaving only confirm.
                cancelButton.setVisibility(View.GONE);
                break;
            case CONFIRM_CANCEL:
                cancelButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//ok
                if (data != null && data.confirmListener != null) {
                    data.confirmListener.onConfirm();
                }
                // Dismiss comes after the callback, so the listener runs while the dialog is still
                // attached.
                dismissDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//cancel
                if (data != null && data.cancelListener != null) {
                    data.cancelListener.onCancel();
                }
                dismissDialog();
            }
        });
    }

    public void showDialog(Activity context) {
        // A null activity is ignored, and nothing is shown.
        if (context != null) {
            FragmentManager fm = context.getFragmentManager();
            show(fm, TAG);
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            data = (Builder) args.getSerializable("data");
        }
    }

    @Override
    protected int getWidth() {
        int w = ScreenUtils.getScreenWidth(getActivity());
        // Half the screen width in landscape or sensor landscape and 90% otherwise. For example, a
        // 1080 px wide portrait screen gives 972, and a 1920 px landscape screen gives 960. Only
        // the requested orientation is checked, so an unspecified one takes the 90% branch.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            w = ((int) (w * 0.5));
        } else {
            w = ((int) (w * 0.9));
        }
        return w;
    }

}
