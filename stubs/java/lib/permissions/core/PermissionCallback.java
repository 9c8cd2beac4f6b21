// Stand-in for the permissions library's result callback.
package lib.permissions.core;

import java.util.List;

public interface PermissionCallback {

    /** Some (all == true: every) asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Some asked permissions are denied; never == true: they cannot be granted from a dialog here. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
