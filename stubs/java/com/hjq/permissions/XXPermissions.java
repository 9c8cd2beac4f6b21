// Stand-in for XXPermissions, the permissions library's request builder: checks the permissions for
// real (shows no system dialog) and opens the system settings screen for them.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {

    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    public static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... p) {
        for (String s : p) {
            if (s != null && !permissions.contains(s)) permissions.add(s);
        }
        return this;
    }

    /**
     * Only reads the current grants and never shows the system request dialog, unlike
     * XXPermissions, which asks for the missing permissions first; anything not yet granted is
     * therefore reported as denied with never set to true.
     */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (isGranted(activity, p) ? granted : denied).add(p);
        }
        if (callback == null) return;
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, true);
    }

    /** True when every given permission is granted. */
    public static boolean isGranted(Context context, String... p) {
        for (String s : p) {
            if (!granted(context, s)) return false;
        }
        return true;
    }

    private static boolean granted(Context context, String permission) {
        if (MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Activity activity, String... p) {
        startPermissionActivity(activity, Arrays.asList(p));
    }

    public static void startPermissionActivity(Activity activity, List<String> p) {
        Uri data = Uri.parse("package:" + activity.getPackageName());
        String action = p != null && p.contains(MANAGE_EXTERNAL_STORAGE)
                ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        activity.startActivityForResult(new Intent(action, data), REQUEST_CODE);
    }
}
