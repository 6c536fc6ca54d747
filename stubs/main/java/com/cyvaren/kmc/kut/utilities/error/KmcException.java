// Stand-in for the Cyvaren SDK's KmcException (public API, not to be had here): a checked error with its ErrorInfo.
package com.cyvaren.kmc.kut.utilities.error;

public class KmcException extends Exception {
    private final ErrorInfo errorInfo;

    public KmcException(ErrorInfo errorInfo) {
        super(errorInfo.name());
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
