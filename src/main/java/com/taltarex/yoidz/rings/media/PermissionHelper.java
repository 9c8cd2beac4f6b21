/*
 * Requests runtime permissions through XXPermissions and calls the GrantedCallback only when every
 * requested permission is granted. In any other case it shows a QMUI dialog offering to open the
 * system permission page for the affected permissions.
 */
package com.taltarex.yoidz.rings.media;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 权限帮助类
 */
public class PermissionHelper {

    /**
     * 申请多个权限
     * @param activity activity
     * @param callback callback
     * @param permissions permissions
     */
    public static void requestPermissions(final Activity activity, GrantedCallback callback, String... permissions){
        XXPermissions xxPermissions = XXPermissions.with(activity);
        xxPermissions.permission(permissions);
        xxPermissions.request(new OnPermissionCallback() {
            // One flag per request, shared by both callbacks. It ensures the dialog appears at
            // most once, even if a partial grant and a denial are both delivered.
            boolean handled = false;

            @Override
            public void onGranted(List<String> list, boolean all) {
                if (all) {
                    // A null callback is allowed; a full grant then simply does nothing more.
                    if (null != callback) {
                        callback.onGranted();
                    }
                } else {
                    if (!handled) {
                        showPermissionDialog(activity, list);
                        handled = true;
                    }
                }
            }

            @Override
            public void onDenied(List<String> list, boolean all) {
                if (!handled) {
                    showPermissionDialog(activity, list);
                    handled = true;
                }
            }
        });
    }

    /**
     * 显示权限申请提示对话框
     * @param activity activity
     * @param list list
     */
    private static void showPermissionDialog(final Activity activity, List<String> list) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");

        // "否" only closes the dialog.
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            // Opens the system permission page for the permissions in list so the user can grant
            // them there.
            XXPermissions.startPermissionActivity(activity, list);
        });

        builder.show();
    }

    /**
     * 权限申请回调
     */
    public interface GrantedCallback {
        /**
         * Called when all requested permissions are granted.
         */
        void onGranted();
    }
}
