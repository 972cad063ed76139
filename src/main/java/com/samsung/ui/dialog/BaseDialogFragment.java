/*
 * Gives dialog fragments a shared frame. The subclass supplies a layout id or a ready View, and
 * onCreateView turns it into contentView and then runs the hooks. Styling is split in two:
 * onCreate picks a no-title style with a theme found by name, and onStart copies the cancel rules,
 * gravity and size from overridable getters onto the window. showAllowingStateLoss is a second way
 * to show the fragment.
 */
package com.samsung.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.ui.resource.ResourceHelper;

import java.lang.reflect.Field;

/**
 * Base for dialogs whose content comes from getLayout(). onCreateView runs findViews, initData
 * and setupListeners in that order, so initData can use found views and listeners can use bound
 * data. onStart then applies the cancel rules, gravity and size.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Root view built in onCreateView, and null before that, so hooks may use it only from
     * findViews onward.
     */
    protected View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = ResourceHelper.getStyleId(getActivity(), "custom_dialog");
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features can't be requested once content is set, so this runs before the returned
        // view becomes the dialog content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        /** 子类用此设置需要显示的View（可能是 resId 或 View 实例）*/
        if (getLayout() instanceof Integer) {
            // Inflated with attachToRoot false, so the view is returned to the fragment rather
            // than added to container.
            contentView = inflater.inflate((Integer) getLayout(), container, false);
        } else if (getLayout() instanceof View) {
            contentView = (View) getLayout();
        } else {
            // Any other return type, null included, ends here.
            throw new RuntimeException("getLayout() 仅支持 int&View类型");
        }
        /** 查找View：可从 contentView 中调用 findViewById(int) 方法*/
        findViews();
        /** 处理根据参数显示数据：可通过 getArguments() 方法 */
        initData(savedInstanceState);
        /** 处理可能出现的点击事件的监听方法*/
        setupListeners();
        return contentView;
    }

    protected abstract Object getLayout();

    protected void findViews() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void setupListeners() {
    }

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    protected boolean isBackCancelable() {
        return true;
    }

    protected int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and the window setup is
        // then skipped.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            /** 设置触摸对话框意外的地方取消对话框*/
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            /** 设置点击手机的返回键是否取消对话框*/
            dialog.setCancelable(isBackCancelable());
            dialog.getWindow().setGravity(getGravity());
            dialog.getWindow().setLayout(getWidth(), getHeight());
        }
    }

    /**
     * Marks the fragment as shown through reflection, then adds it with commitAllowingStateLoss().
     */
    public void showAllowingStateLoss(FragmentManager manager, String fragmentTag) {
        try {
            // Looked up on DialogFragment.class because getDeclaredField sees only fields declared
            // on that exact class, not inherited ones. The two flags mark the fragment as shown
            // without calling show().
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (Exception e) {
            // If either field can't be found or set, the trace is printed and the fragment is
            // still added below.
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, fragmentTag);
        // Unlike commit(), this doesn't throw after the host has saved its state, but the add may
        // then be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
