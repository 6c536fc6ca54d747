// Stand-in for the Cyvaren SDK's licence check (public API, not to be had here): it refuses every key, so no
// licence is ever valid here.
package com.cyvaren.kmc.kut.utilities;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;

public final class Licensing {
    private Licensing() {
    }

    /** No key can be checked here, so every key is refused. */
    public static ErrorInfo setMobileSDKLicense(String key) {
        return ErrorInfo.KMC_LICENSE_INVALID;
    }

    public static boolean isSdkLicensed() {
        return false;
    }
}
