// Stand-in for the Cyvaren SDK's AppContextProvider (public API, not to be had here): holds the app's context.
package com.cyvaren.kmc.kut.utilities;

import android.content.Context;

public final class AppContextProvider {
    private static Context context;

    private AppContextProvider() {
    }

    public static void setContext(Context context) {
        AppContextProvider.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
