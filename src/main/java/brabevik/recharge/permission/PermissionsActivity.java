/*
 * A caller starts this through the static helper with the permissions in an extra; onCreate asks
 * only when the checker finds one missing, and onRequestPermissionsResult turns the answers into a
 * result code before finishing. The activity sets no layout of its own.
 */
package brabevik.recharge.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions it is started with. Answers RESULT_OK when all are granted, and
 * PERMISSIONS_DENIED when one is refused.
 */
public class PermissionsActivity extends Activity {

    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell a refusal from
     * leaving with back.
     */
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "brabevik.recharge.permission.EXTRA_PERMISSIONS";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts false for an empty array, which the system gives when the request is cancelled,
        // so that counts as denied; e.g. [GRANTED, DENIED] also ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : PERMISSIONS_DENIED);
        finish();
    }
}
