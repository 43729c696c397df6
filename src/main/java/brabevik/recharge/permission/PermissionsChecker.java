/*
 * Reports whether any of the given runtime permissions is denied for the context held since
 * construction.
 */
package brabevik.recharge.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    /**
     * Stops at the first denied permission and returns true; with no arguments the loop is skipped
     * and it returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission))
                return true;
        }
        return false;
    }

    private boolean lacksPermission(String p) {
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_DENIED;
    }
}
