// Stand-in for the store's AppUpdateManagerFactory: a(context) gives the app-update manager.
package i.d.a.d.a.a;

import android.content.Context;

public final class c {
    private c() {
    }

    public static b a(Context context) {
        return new b(context);
    }
}
