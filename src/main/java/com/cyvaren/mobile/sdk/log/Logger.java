/*
 * Declares every logging call the SDK makes, as one overload family per level from verbose to
 * error. Each level takes a tag with a message, a tag with a message and a throwable, a message
 * with a throwable, or a throwable alone. Info, warning and error also accept an object with a
 * message, while verbose and debug take an object only together with a throwable. The Located and
 * From variants take just a message, or an object and a message. Whether anything is printed
 * depends on the package switches set through setPackageEnabled.
 */
package com.cyvaren.mobile.sdk.log;

/**
 * The SDK's logger: messages at five levels, printed only for the packages enabled with setPackageEnabled.
 */
public interface Logger {
    /**
     * The Located calls take only the message text, with no tag, object or throwable.
     */
    void logVerboseLocated(String message);

    void logDebugLocated(String message);

    void logInfoLocated(String message);

    void logWarningLocated(String message);

    void logErrorLocated(String message);

    void logVerbose(Object obj, String message, Throwable throwable);

    void logVerbose(String tag, String msg);

    void logVerbose(String tag, String msg, Throwable throwable);

    void logVerbose(String message, Throwable throwable);

    void logVerbose(Throwable throwable);

    void logDebug(Object obj, String message, Throwable throwable);

    void logDebug(String tag, String msg);

    void logDebug(String tag, String msg, Throwable throwable);

    void logDebug(String message, Throwable throwable);

    void logDebug(Throwable throwable);

    void logInfo(Object obj, String message);

    void logInfo(Object obj, String message, Throwable throwable);

    void logInfo(String tag, String msg);

    void logInfo(String tag, String msg, Throwable throwable);

    void logInfo(String message, Throwable throwable);

    void logInfo(Throwable throwable);

    /**
     * Turns output on or off for one package name; the other calls only print for packages
     * switched on here.
     */
    void setPackageEnabled(String packageName, boolean enabled);

    void logWarning(Object obj, String message);

    void logWarning(Object obj, String message, Throwable throwable);

    void logWarning(String tag, String msg);

    void logWarning(String tag, String msg, Throwable throwable);

    void logWarning(String message, Throwable throwable);

    void logWarning(Throwable throwable);

    void logError(Object obj, String message);

    void logError(Object obj, String message, Throwable throwable);

    void logError(String tag, String msg);

    void logError(String tag, String msg, Throwable throwable);

    void logError(String message, Throwable throwable);

    void logError(Throwable throwable);

    void logWarningFrom(Object obj, String message);

    void logErrorFrom(Object obj, String message);
}
