/*
 * Shows the protocol text followed by the protocol id, with agree and disagree buttons that
 * ResourceHelper finds by resource name. newInstance puts the id in the fragment arguments for
 * initData to read. setCallback must be called before the user taps agree, or the tap reaches no
 * one.
 */
package com.samsung.guide.ui.dialog.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.ui.dialog.BaseDialogFragment;
import com.samsung.ui.dialog.ConfirmCallback;
import com.samsung.ui.resource.ResourceHelper;

/**
 * The privacy protocol: its text with agree and disagree. Agreeing calls the callback; both
 * buttons close the dialog, and back does not.
 */
public class ProtocolDialog extends BaseDialogFragment {

    public static final String TAG = ProtocolDialog.class.getSimpleName();

    /**
     * Held only in this instance and not in the arguments, so a dialog the system rebuilds from
     * its arguments has no callback, and agree then only closes it.
     */
    private ConfirmCallback callback;

    public static ProtocolDialog newInstance(String protocolId) {
        ProtocolDialog dialog = new ProtocolDialog();
        Bundle args = new Bundle();
        // The id travels in the arguments so that initData can read it even after the fragment is
        // recreated.
        args.putString("protocolId", protocolId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), TAG);
    }

    @Override
    protected Object getLayout() {
        return ResourceHelper.getLayoutId(getActivity(), "ipay_dialog_protocol");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout must hold views named tv_protocol_content, tv_protocol_confirm and
        // tv_protocol_cancel; if one is missing, findViewById returns null and the call on it
        // throws.
        TextView content = (TextView) contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_protocol_content"));
        // The id is appended directly after the string resource, with no separator.
        content.setText(ResourceHelper.getString(getActivity(), "ipay_protocol_content")
                + getArguments().getString("protocolId"));
    }

    @Override
    protected void setupListeners() {
        contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_protocol_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing first means the dialog is gone before the callback starts its
                        // request and loading indicator.
                        dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
        contentView.findViewById(ResourceHelper.getId(getActivity(), "tv_protocol_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    @Override
    protected boolean isBackCancelable() {
        return false;
    }
}
