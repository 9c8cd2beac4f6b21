/*
 * Base for the app's fragments. onCreateView inflates getLayoutId, binds views with ButterKnife
 * and calls onInflated, then onViewCreated calls lazyInit the first time only. It has a loading
 * tip and a one-second timed fail tip with the same rules as BaseActivity, sends returns from the
 * permission settings page to onSystemPermissionBack, and on destroy unregisters from EventBus and
 * cancels any held dialogs.
 */
package com.taltarex.yoidz.rings.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends QMUIFragment {
    /**
     * Taken from the host in onCreateView, so it is null before the first view is created.
     */
    protected FragmentActivity activity;
    /**
     * True until the first onViewCreated call runs lazyInit. It is never reset, so lazyInit runs
     * once per fragment instance.
     */
    private boolean needsInit = true;
    private QMUITipDialog tipDialog;
    private QMUITipDialog autoDismissDialog;

    //============================对话框处理==============================

    /**
     * 取消自动dismiss的对话框
     */
    private void dismissAutoDialog() {
        if (autoDismissDialog != null && autoDismissDialog.isShowing()) {
            autoDismissDialog.dismiss();
        }
    }

    @Override
    protected View onCreateView() {
        activity = getActivity();
        getContext();
        // Inflating without a parent means the root element's layout_ attributes are not applied
        // at this point.
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);
        // onInflated runs on every view creation, after binding, while lazyInit runs only once, so
        // view setup that must be redone belongs here.
        onInflated();
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // The flag is cleared only after lazyInit returns, so if lazyInit throws, it runs again on
        // the next view creation.
        if (needsInit) {
            lazyInit();
            needsInit = false;
        }
    }


    /**
     * Layout inflated fresh on each onCreateView.
     */
    protected abstract int getLayoutId();

    /***
     * dialog取消
     */
    protected void dismissTipDialog() {
        if (tipDialog != null)
            tipDialog.dismiss();
    }

    /***
     * 初始化view后
     */
    protected void onInflated() {
    }

    /***
     * 仅做一次的初始化
     */
    protected void lazyInit() {
    }

    /**
     * 显示1秒后自动消失的提示对话框（图标类型3）
     *
     * @param view  使用的view
     * @param msg 提示语
     */
    protected void showTimedFailTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        dismissAutoDialog();
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        QMUITipDialog shown = autoDismissDialog;
        // The task closes the dialog only if no newer timed tip has replaced it in the meantime.
        view.postDelayed(() -> { if (autoDismissDialog == shown) dismissAutoDialog(); }, 1000);
    }

    /**
     * 显示对话框
     *
     * @param msg 提示语
     */
    protected void showTip(String msg) {
        // An earlier tip dialog is dismissed before its reference is replaced.
        dismissTipDialog();
        // The old tip is dismissed first, so a newer tip never leaves an earlier one on screen.
        tipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        tipDialog = builder.create();
        tipDialog.show();
    }

    /**
     * 系统权限设置界面设置完权限后回来后的处理
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission request code is handled here; other results get nothing from this
        // class unless a subclass overrides.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onSystemPermissionBack();
        }
    }

    @Override
    public void onDestroy() {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Cancelling here keeps a dialog from outliving the fragment. Setting the field to null
        // makes any pending timed-tip check fail.
        if (autoDismissDialog != null) {
            autoDismissDialog.cancel();
            autoDismissDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }


}
