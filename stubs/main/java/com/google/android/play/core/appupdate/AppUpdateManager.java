// Stand-in for the store's AppUpdateManager: the newest version code the store offers is the system property
// store.versionCode; without it the lookup fails.
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    public static final String STORE_VERSION_CODE = "store.versionCode";
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** The update info: available when the store's version is newer than the installed one, else not available. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        String offered = System.getProperty(STORE_VERSION_CODE);
        if (offered == null) {
            return new Task<>(null, new IllegalStateException("The store is not reachable: " + STORE_VERSION_CODE + " is not set"));
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            return new Task<>(new AppUpdateInfo(Long.parseLong(offered.trim()) > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE), null);
        } catch (PackageManager.NameNotFoundException | NumberFormatException ex) {
            return new Task<>(null, ex);
        }
    }
}
