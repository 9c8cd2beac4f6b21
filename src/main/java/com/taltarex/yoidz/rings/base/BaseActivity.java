/*
 * Base for the app's activities, with a fixed setup order in onCreate: status bar style, opening
 * animation, the beforeSetContentView hook, the layout from getLayoutId, ButterKnife binding, then
 * initView. It keeps two dialog slots: a loading tip that stays open until it is dismissed or
 * replaced, and one timed tip that closes after a second. Results carrying the permission
 * library's request code go to onSystemPermissionBack and all others to handleActivityResult.
 * onDestroy unregisters from EventBus and cancels any dialogs still held.
 */
package com.taltarex.yoidz.rings.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.taltarex.yoidz.rings.R;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * Both are set to this in onCreate, so they are null until it runs.
     */
    protected Context context;
    protected BaseActivity activity;
    /**
     * The current loading tip. showTip and showTipNotCancelable replace it, and nothing closes it
     * on a timer.
     */
    private QMUITipDialog tipDialog;
    /**
     * Holds only the latest timed dialog; a newer one dismisses it, and each delayed dismiss acts
     * only while the dialog it was posted for is still this one.
     */
    private QMUITipDialog autoDismissDialog;

    //============================对话框处理==============================

    /**
     * 取消自动dismiss的对话框
     */
    private void dismissAutoDialog() {
        // Only a dialog that is showing gets dismissed. The field keeps its reference, so a later
        // delayed check can still match it.
        if (autoDismissDialog != null && autoDismissDialog.isShowing()) {
            autoDismissDialog.dismiss();
        }
    }

    /**
     * 处理其他请求码的Activity返回结果
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取页面id
     */
    protected abstract int getLayoutId();

    /***
     * dialog取消
     */
    protected void dismissTipDialog() {
        // The reference stays after dismiss, so calling this again is harmless.
        if (tipDialog != null)
            tipDialog.dismiss();
    }

    /**
     * 初始化页面
     */
    protected abstract void initView();

    /**
     * Subclasses return true for a translucent status bar that the content draws under. The
     * default false keeps a light-mode bar instead.
     */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Runs after the opening animation is set and before the layout is inflated, for setup that
     * must happen before the content view exists.
     */
    protected void beforeSetContentView() {
    }

    /**
     * 显示1秒后自动消失的提示对话框（图标类型3）
     *
     * @param view  使用的view
     * @param msg 提示语
     */
    protected void showTimedFailTip(View view, String msg) {
        // The three timed-tip methods differ only in their icon type.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        // The previous timed tip is closed first, so only one is on screen.
        dismissAutoDialog();
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        QMUITipDialog shown = autoDismissDialog;
        // Example: tip A is shown, then tip B half a second later. A's task runs at 1s, finds that
        // the field holds B and does nothing, and B closes at 1.5s. The view's handler runs the
        // task.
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
        tipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        tipDialog = builder.create();
        tipDialog.show();
    }

    protected void showTipNotCancelable(String msg) {
        dismissTipDialog();
        tipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        // create(false) builds a dialog that back or an outside tap cannot cancel, so it stays
        // open until dismissTipDialog or a newer tip.
        tipDialog = builder.create(false);
        tipDialog.show();
    }

    /**
     * 显示1秒后自动消失的提示对话框（图标类型4）
     *
     * @param view  使用的view
     * @param msg 提示语
     */
    protected void showTimedInfoTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        dismissAutoDialog();
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        QMUITipDialog shown = autoDismissDialog;
        view.postDelayed(() -> { if (autoDismissDialog == shown) dismissAutoDialog(); }, 1000);
    }

    /**
     * 显示1秒后自动消失的提示对话框（图标类型2）
     *
     * @param view  使用的view
     * @param msg 提示语
     */
    protected void showTimedSuccessTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(msg);
        dismissAutoDialog();
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        QMUITipDialog shown = autoDismissDialog;
        view.postDelayed(() -> { if (autoDismissDialog == shown) dismissAutoDialog(); }, 1000);
    }

    /**
     * 系统权限设置界面设置完权限后回来后的处理
     */
    protected void onSystemPermissionBack() {
        // Default does nothing but print. Subclasses override it to re-check permissions after the
        // user returns.
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish, so closing uses the back animations instead of the default transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // XXPermissions.REQUEST_CODE marks a return from the system permission settings page, so
        // that result never reaches handleActivityResult.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onSystemPermissionBack();
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.isTransparentStatusBar()) {
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        this.context = this;
        this.activity = this;
        // Set during onCreate, so opening this activity plays the push animations.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        beforeSetContentView();
        setContentView(getLayoutId());
        // Binding must follow setContentView so the annotated fields find their views, and must
        // come before initView, which uses them.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Subclasses need not unregister themselves, and the isRegistered check skips activities
        // that never registered.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // A held dialog is cancelled so it does not outlive the window. Setting the field to null
        // means a pending delayed task's identity check fails and it does nothing.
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
