// Stand-in for the store's AppUpdateManager: the newest version code the store offers is the system property
// store.versionCode; without it the lookup fails.
package i.d.a.d.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import i.d.a.d.a.e.e;

public class b {
    public static final String STORE_VERSION_CODE = "store.versionCode";
    private final Context context;

    b(Context context) {
        this.context = context;
    }

    /** The update info: availability 2 when the store's version is newer than the installed one, else 1. */
    public e<a> a() {
        String offered = System.getProperty(STORE_VERSION_CODE);
        if (offered == null) {
            return new e<>(null, new IllegalStateException("The store is not reachable: " + STORE_VERSION_CODE + " is not set"));
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            return new e<>(new a(Long.parseLong(offered.trim()) > installed ? 2 : 1), null);
        } catch (PackageManager.NameNotFoundException | NumberFormatException ex) {
            return new e<>(null, ex);
        }
    }
}
