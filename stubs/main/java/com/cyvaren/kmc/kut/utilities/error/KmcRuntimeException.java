// Stand-in for the Cyvaren SDK's KmcRuntimeException (public API, not to be had here): an unchecked error with its ErrorInfo.
package com.cyvaren.kmc.kut.utilities.error;

public class KmcRuntimeException extends RuntimeException {
    private final ErrorInfo errorInfo;

    public KmcRuntimeException(ErrorInfo errorInfo) {
        super(errorInfo.name());
        this.errorInfo = errorInfo;
    }

    public KmcRuntimeException(ErrorInfo errorInfo, Throwable cause) {
        super(errorInfo.name(), cause);
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
