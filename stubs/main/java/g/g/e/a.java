// Stand-in for androidx.core's ContextCompat under its obfuscated name g.g.e.a (Google's repository is not reachable).
package g.g.e;

import android.content.Context;
import android.os.Process;

public final class a {
    private a() {
    }

    /** The context's own permission check for this process: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
