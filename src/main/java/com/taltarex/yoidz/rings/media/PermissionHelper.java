package com.taltarex.yoidz.rings.media;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.d_2;

import g.b.a.e_2;
import g.b.a.k_2;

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
        k_2 xxPermissions = k_2.m(activity);
        xxPermissions.g(permissions);
        xxPermissions.h(new e_2() {
            boolean handled = false;

            @Override
            public void a(List<String> list, boolean all) {
                if (all) {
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
            public void b(List<String> list, boolean all) {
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
        b.a builder = new b.a(activity);
        builder.z("未授予相关权限，功能无法正常使用，是否去授权？");

        builder.c("否", (dialog, index) -> dialog.dismiss());
        d_2 qmuiDialog = builder;
        qmuiDialog.c("是", (dialog, index) -> {
            dialog.dismiss();
            k_2.j(activity, list);
        });

        builder.t();
    }

    /**
     * 权限申请回调
     */
    public interface GrantedCallback {
        void onGranted();
    }
}
