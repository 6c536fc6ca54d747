// Stand-in for androidx.core's ActivityCompat (Google's repository is not reachable): the platform's own permission calls.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private ActivityCompat() {
    }

    /**
     * This stub always makes the platform call, unlike androidx, which below API 23 answers
     * through OnRequestPermissionsResultCallback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
