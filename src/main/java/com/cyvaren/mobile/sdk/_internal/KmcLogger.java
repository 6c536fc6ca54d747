/*
 * Static logging calls that forward to one shared Logger, made by LoggerProvider when this class
 * loads. Several names map to one level: d, debug and log go to logDebug; e, error and logError go
 * to logError; logStep goes to logInfo; traceStep and traceData go to verbose. The overloads
 * without a tag go to the Logger's located variants instead of the tagged ones.
 */
package com.cyvaren.mobile.sdk._internal;

import com.cyvaren.mobile.sdk.log.Logger;
import com.cyvaren.mobile.sdk.logging.LoggerProvider;

/**
 * The SDK's static logging front: every call goes through one SdkLogger, which prints only for enabled packages.
 */
public final class KmcLogger {
    /**
     * Created once, when the class first loads, and shared by every caller on every thread.
     */
    private static final Logger LOGGER = LoggerProvider.getInstance().createLogger();

    /**
     * Not instantiable; all access is through the static methods.
     */
    private KmcLogger() {
    }

    /** The logger behind this front, e.g. to enable the SDK's packages with setPackageEnabled. */
    public static Logger getLogger() {
        return LOGGER;
    }

    public static void verbose(String tag, String message) {
        LOGGER.logVerbose(tag, message);
    }

    public static void d(String tag, String message) {
        LOGGER.logDebug(tag, message);
    }

    public static void debug(String tag, String message) {
        LOGGER.logDebug(tag, message);
    }

    /**
     * A tagless call goes to the Logger's located method rather than the tagged one.
     */
    public static void debug(String message) {
        LOGGER.logDebugLocated(message);
    }

    /**
     * Despite its name, this logs at debug level, the same as d and debug.
     */
    public static void log(String tag, String message) {
        LOGGER.logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        LOGGER.logInfo(tag, message);
    }

    public static void info(String message) {
        LOGGER.logInfoLocated(message);
    }

    public static void logStep(String tag, String step) {
        LOGGER.logInfo(tag, step);
    }

    /**
     * traceStep and traceData have identical bodies and differ only in name.
     */
    public static void traceStep(String step) {
        LOGGER.logVerboseLocated(step);
    }

    public static void traceData(String data) {
        LOGGER.logVerboseLocated(data);
    }

    public static void e(String tag, String message) {
        LOGGER.logError(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        LOGGER.logError(tag, throwable);
    }

    public static void error(String tag, String message) {
        LOGGER.logError(tag, message);
    }

    public static void error(Throwable throwable) {
        LOGGER.logError(throwable);
    }

    public static void logError(String tag, Throwable throwable) {
        LOGGER.logError(tag, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        LOGGER.logError(tag, message, throwable);
    }
}
