// Stand-in for XXPermissions' result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some (all == true: every) asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Some asked permissions are denied; never == true: they cannot be granted from a dialog here. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
