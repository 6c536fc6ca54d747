/*
 * Writes SDK log messages to Android logcat, gating each call on a level check and on per-package
 * filters matched against the calling class. Public methods either take a tag and message
 * directly, or first build the message from a caller location found on the stack (and, for the
 * object overloads, the argument's simple class name), then delegate to the tag-based method of
 * the same level. The tag-based methods check minLevel and isPackageEnabled, then pass to a chunk
 * helper that splits long text into 4000-character logcat calls. Package filters are the only
 * mutable state read on every call; they start empty, so nothing is printed until
 * setPackageEnabled enables a matching prefix. A separate helper appends semicolon-separated lines
 * to a file under external storage, with writes serialized by a lock object.
 */
package com.cyvaren.mobile.sdk.logging;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SdkLogger implements Logger {

    /**
     * Largest piece passed to a single Log call; longer messages are split into consecutive pieces
     * of this many characters.
     */
    private final static int MAX_CHUNK_LENGTH = 4000;
    /**
     * Default tag for every overload that does not take a tag argument.
     */
    public final String logTag = "cyvaren_mobile_sdk";
    /**
     * Fixed at VERBOSE, so every level check below passes and only packageFilters decides what is
     * printed.
     */
    public final LogLevel minLevel = LogLevel.VERBOSE;
    private final boolean debugMode = false;
    /**
     * Maps package-name prefixes to on or off; written by setPackageEnabled and read on every
     * gated log call by isPackageEnabled.
     */
    private final Map<String, Boolean> packageFilters = new HashMap<>();
    private final String closeParen = ")";
    /**
     * Together with closeParen it wraps the object overloads' class name, giving "> (Foo)" for an
     * object of class Foo.
     */
    private final String classSeparator = "> (";
    /**
     * Starts each location string built by getLocation, e.g. " > Foo:run:42".
     */
    private final String locationSeparator = " > ";
    /**
     * Appended to the external storage directory path in the constructor, so the file sits
     * directly in that directory.
     */
    public final String logFileName = "/.cyvaren_mobile_sdk.txt";
    /**
     * Pattern used by currentTimestamp: day, month and year, an underscore, then hour, minute and
     * second, with dots between fields.
     */
    public final String DATE_FORMAT = "dd.MM.yyyy_kk.mm.ss";
    /**
     * Empty array used only as a monitor, so concurrent appendToFile calls on this instance write
     * one complete line at a time.
     */
    private final Object[] fileLock = {};
    /**
     * Public and non-final; appendToFile writes nothing and returns false while it is null.
     */
    public File logFile;

    public SdkLogger() {
        // Only the path is resolved here; the file itself is created on the first appendToFile
        // call.
        this.logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + this.logFileName);
    }

    /**
     * Logs at verbose level, recursing on the remainder until it fits: a 9000-character string
     * goes out as pieces of 4000, 4000 and 1000 characters, in order, under the same tag.
     */
    private void chunkVerbose(final String tag,
                              final String str) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.v(tag, str.substring(0, MAX_CHUNK_LENGTH));
            this.chunkVerbose(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.v(tag, str);
        }
    }

    /**
     * Same splitting as chunkVerbose, at debug level.
     */
    private void chunkDebug(final String tag,
                            final String str) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.d(tag, str.substring(0, MAX_CHUNK_LENGTH));
            this.chunkDebug(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.d(tag, str);
        }
    }

    /**
     * Same splitting as chunkVerbose, at info level.
     */
    private void chunkInfo(final String tag,
                           final String str) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.i(tag, str.substring(0, MAX_CHUNK_LENGTH));
            this.chunkInfo(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.i(tag, str);
        }
    }

    /**
     * Same splitting as chunkVerbose, at warning level.
     */
    private void chunkWarning(final String tag,
                              final String str) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.w(tag, str.substring(0, MAX_CHUNK_LENGTH));
            this.chunkWarning(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.w(tag, str);
        }
    }

    /**
     * Same splitting as chunkVerbose, at error level.
     */
    private void chunkError(final String tag,
                            final String str) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.e(tag, str.substring(0, MAX_CHUNK_LENGTH));
            this.chunkError(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.e(tag, str);
        }
    }

    /**
     * Returns the simple name, moving out to the enclosing class while it is empty, as it is for
     * anonymous classes: an anonymous class declared inside Foo yields "Foo". A null class, or
     * running out of enclosing classes, yields an empty string.
     */
    private static String simpleClassName(final Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }

            return simpleClassName(clazz.getEnclosingClass());
        }

        return "";
    }

    /**
     * Creates the file if it is absent, then appends every string followed by a semicolon and ends
     * the line with a newline, so ("a", "b") writes a;b; and a line break. Returns true once
     * written, false when logFile is null or an IOException occurs.
     */
    private boolean appendToFile(final String... strings) {
        try {
            synchronized (this.fileLock) {
                if (this.logFile != null) {
                    this.logFile.createNewFile();

                    // Opened in append mode with a 1024-character buffer; close flushes the
                    // buffered line into the file.
                    final Writer writer = new BufferedWriter(new FileWriter(this.logFile, true),
                                                             1024);
                    for (final String str : strings) {
                        writer.write(str + ";");
                    }
                    writer.write("\n");
                    writer.close();

                    return true;
                }
            }
        } catch (final IOException e) {
            // write failures are ignored
        }

        return false;
    }

    /**
     * Only the first piece carries the throwable; any remainder goes through chunkVerbose without
     * it, so the stack trace is printed once, after the first piece.
     */
    private void chunkVerboseWithThrowable(final String tag,
                                           final String str,
                                           final Throwable throwable) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.v(tag, str.substring(0, MAX_CHUNK_LENGTH), throwable);
            this.chunkVerbose(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.v(tag, str, throwable);
        }
    }

    /**
     * Same as chunkVerboseWithThrowable at debug level: the throwable is attached to the first
     * piece only.
     */
    private void chunkDebugWithThrowable(final String tag,
                                         final String str,
                                         final Throwable throwable) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.d(tag, str.substring(0, MAX_CHUNK_LENGTH), throwable);
            this.chunkDebug(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.d(tag, str, throwable);
        }
    }

    private String getLocation() {
        final String logClassName = SdkLogger.class.getName();

        boolean callerFound = false;

        for (final StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
            try {
                if (!callerFound) {
                    if (traceElement.getClassName().startsWith(logClassName)) {
                        callerFound = true;
                    }
                } else {
                    if (!traceElement.getClassName().startsWith(logClassName)
                        && !traceElement.getClassName().equals(KmcLogger.class.getName())) {
                        // Class.forName can throw for a frame's class; the catch below skips that
                        // frame and the search goes on with the next one.
                        final Class<?> callerClass = Class.forName(traceElement.getClassName());

                        return this.locationSeparator
                               + simpleClassName(callerClass)
                               + ":"
                               + traceElement.getMethodName()
                               + ":"
                               + traceElement.getLineNumber();
                    }
                }
            } catch (final ClassNotFoundException ignored) {
            }
        }

        return "[]: ";
    }

    /**
     * Returns the class's package name, falling back to the enclosing class while it is empty, and
     * an empty string for a null class.
     */
    private static String getPackageName(final Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getPackage().getName())) {
                return clazz.getPackage().getName();
            }

            return getPackageName(clazz.getEnclosingClass());
        }

        return "";
    }

    /**
     * Same as chunkVerboseWithThrowable at info level.
     */
    private void chunkInfoWithThrowable(final String tag,
                                        final String str,
                                        final Throwable throwable) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.i(tag, str.substring(0, MAX_CHUNK_LENGTH), throwable);
            this.chunkInfo(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.i(tag, str, throwable);
        }
    }

    /**
     * Same as chunkVerboseWithThrowable at warning level.
     */
    private void chunkWarningWithThrowable(final String tag,
                                           final String str,
                                           final Throwable throwable) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.w(tag, str.substring(0, MAX_CHUNK_LENGTH), throwable);
            this.chunkWarning(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.w(tag, str, throwable);
        }
    }

    /**
     * Same as chunkVerboseWithThrowable at error level.
     */
    private void chunkErrorWithThrowable(final String tag,
                                         final String str,
                                         final Throwable throwable) {
        if (str.length() > MAX_CHUNK_LENGTH) {
            Log.e(tag, str.substring(0, MAX_CHUNK_LENGTH), throwable);
            this.chunkError(tag, str.substring(MAX_CHUNK_LENGTH));
        } else {
            Log.e(tag, str, throwable);
        }
    }

    /**
     * Returns true only when some filter key is a prefix of the caller's package and the longest
     * such key maps to true. Example: with com.a on and com.a.b off, a caller in com.a.b.c is
     * silenced but one in com.a.c is printed. Matching is a plain string prefix, so com.a also
     * matches com.ab; with no matching key the message is dropped.
     */
    private boolean isPackageEnabled() {
        final String pack = getCallerPackage();
        // The longest matching package wins, so a sub-package's filter overrides its parent's.
        String match = null;
        for (final String key : this.packageFilters.keySet()) {
            if (pack.startsWith(key) && (match == null || key.length() > match.length())) {
                match = key;
            }
        }

        return match != null && this.packageFilters.get(match);
    }

    /**
     * Walks the stack exactly as getLocation does but returns the caller's package name; if no
     * caller frame is found it returns "[]: ", which isPackageEnabled then matches against the
     * filter keys like any package name.
     */
    private static String getCallerPackage() {
        final String logClassName = SdkLogger.class.getName();

        boolean callerFound = false;

        for (final StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
            try {
                if (!callerFound) {
                    if (traceElement.getClassName().startsWith(logClassName)) {
                        callerFound = true;
                    }
                } else {
                    if (!traceElement.getClassName().startsWith(logClassName)
                        && !traceElement.getClassName().equals(KmcLogger.class.getName())) {
                        final Class<?> callerClass = Class.forName(traceElement.getClassName());

                        return getPackageName(callerClass);
                    }
                }
            } catch (final ClassNotFoundException ignored) {
            }
        }

        return "[]: ";
    }

    /**
     * Puts the caller location and a space before the message and logs under logTag at verbose
     * level; the other Located methods do the same at their own levels.
     */
    @Override
    public void logVerboseLocated(final String message) {
        this.logVerbose(this.logTag, this.getLocation() + " " + message);
    }

    @Override
    public void logDebugLocated(final String message) {
        this.logDebug(this.logTag, this.getLocation() + " " + message);
    }

    @Override
    public void logInfoLocated(final String message) {
        this.logInfo(this.logTag, this.getLocation() + " " + message);
    }

    @Override
    public void logWarningLocated(final String message) {
        this.logWarning(this.logTag, this.getLocation() + " " + message);
    }

    @Override
    public void logErrorLocated(final String message) {
        this.logError(this.logTag, this.getLocation() + " " + message);
    }

    @Override
    public void logVerbose(final Object obj,
                           final String message,
                           final Throwable throwable) {
        this.logVerbose(this.logTag,
                        this.classSeparator
                        + obj.getClass().getSimpleName()
                        + this.closeParen
                        + this.getLocation()
                        + " "
                        + message,
                        throwable);
    }

    /**
     * Every verbose overload ends here or in the throwable variant below; each call runs the level
     * check and the package filter, and the filter walks the stack again.
     */
    @Override
    public void logVerbose(final String tag,
                           final String msg) {
        if (this.minLevel.isVerboseEnabled() && isPackageEnabled()) {
            this.chunkVerbose(tag, msg);
        }
    }

    @Override
    public void logVerbose(final String tag,
                           final String msg,
                           final Throwable throwable) {
        if (this.minLevel.isVerboseEnabled() && isPackageEnabled()) {
            this.chunkVerboseWithThrowable(tag, msg, throwable);
        }
    }

    /**
     * Location, a space, then the message, logged under logTag with the throwable.
     */
    @Override
    public void logVerbose(final String message,
                           final Throwable throwable) {
        this.logVerbose(this.logTag, this.getLocation() + " " + message, throwable);
    }

    /**
     * With no message, the logged text is the location alone, followed by the throwable.
     */
    @Override
    public void logVerbose(final Throwable throwable) {
        this.logVerbose(this.logTag, this.getLocation(), throwable);
    }

    /**
     * Debug form of the object overload: same "> (Name)" prefix and caller location.
     */
    @Override
    public void logDebug(final Object obj,
                         final String message,
                         final Throwable throwable) {
        this.logDebug(this.logTag,
                      this.classSeparator
                      + obj.getClass().getSimpleName()
                      + this.closeParen
                      + this.getLocation()
                      + " "
                      + message,
                      throwable);
    }

    /**
     * Debug gate: passes when minLevel is DEBUG or more verbose, and the package filter must also
     * allow the caller.
     */
    @Override
    public void logDebug(final String tag,
                         final String msg) {
        if (this.minLevel.isDebugEnabled() && isPackageEnabled()) {
            this.chunkDebug(tag, msg);
        }
    }

    @Override
    public void logDebug(final String tag,
                         final String msg,
                         final Throwable throwable) {
        if (this.minLevel.isDebugEnabled() && isPackageEnabled()) {
            this.chunkDebugWithThrowable(tag, msg, throwable);
        }
    }

    /**
     * Location, a space and the message at debug level, with the throwable.
     */
    @Override
    public void logDebug(final String message,
                         final Throwable throwable) {
        this.logDebug(this.logTag, this.getLocation() + " " + message, throwable);
    }

    @Override
    public void logDebug(final Throwable throwable) {
        this.logDebug(this.logTag, this.getLocation(), throwable);
    }

    /**
     * Info form of the object overload, without a throwable.
     */
    @Override
    public void logInfo(final Object obj,
                        final String message) {
        this.logInfo(this.logTag,
                        this.classSeparator
                        + obj.getClass().getSimpleName()
                        + this.closeParen
                        + this.getLocation()
                        + " "
                        + message);
    }

    @Override
    public void logInfo(final Object obj,
                        final String message,
                        final Throwable throwable) {
        this.logInfo(this.logTag,
                     this.classSeparator
                     + obj.getClass().getSimpleName()
                     + this.closeParen
                     + this.getLocation()
                     + " "
                     + message,
                     throwable);
    }

    /**
     * Info gate: passes when minLevel is INFO or more verbose, subject to the package filter.
     */
    @Override
    public void logInfo(final String tag,
                        final String msg) {
        if (this.minLevel.isInfoEnabled() && isPackageEnabled()) {
            this.chunkInfo(tag, msg);
        }
    }

    @Override
    public void logInfo(final String tag,
                        final String msg,
                        final Throwable throwable) {
        if (this.minLevel.isInfoEnabled() && isPackageEnabled()) {
            this.chunkInfoWithThrowable(tag, msg, throwable);
        }
    }

    @Override
    public void logInfo(final String message,
                        final Throwable throwable) {
        this.logInfo(this.logTag, this.getLocation() + " " + message, throwable);
    }

    /**
     * Logs only the location, with the throwable attached to the first piece.
     */
    @Override
    public void logInfo(final Throwable throwable) {
        this.logInfo(this.logTag, this.getLocation(), throwable);
    }

    /**
     * Adds or replaces the flag for a package prefix; a second call with the same name overwrites
     * the first. Filters are read on every log call, so a change applies to the next message.
     */
    @Override
    public void setPackageEnabled(final String packageName,
                                  final boolean enabled) {
        this.packageFilters.put(packageName, enabled);
    }

    /**
     * Warning form of the object overload, without a throwable.
     */
    @Override
    public void logWarning(final Object obj,
                           final String message) {
        this.logWarning(this.logTag,
                      this.classSeparator
                      + obj.getClass().getSimpleName()
                      + this.closeParen
                      + this.getLocation()
                      + " "
                      + message);
    }

    @Override
    public void logWarning(final Object obj,
                           final String message,
                           final Throwable throwable) {
        this.logWarning(this.logTag,
                        this.classSeparator
                        + obj.getClass().getSimpleName()
                        + this.closeParen
                        + this.getLocation()
                        + " "
                        + message,
                        throwable);
    }

    /**
     * Warning gate: passes when minLevel is WARNING or more verbose, subject to the package
     * filter.
     */
    @Override
    public void logWarning(final String tag,
                           final String msg) {
        if (this.minLevel.isWarningEnabled() && isPackageEnabled()) {
            this.chunkWarning(tag, msg);
        }
    }

    @Override
    public void logWarning(final String tag,
                           final String msg,
                           final Throwable throwable) {
        if (this.minLevel.isWarningEnabled() && isPackageEnabled()) {
            this.chunkWarningWithThrowable(tag, msg, throwable);
        }
    }

    @Override
    public void logWarning(final String message,
                           final Throwable throwable) {
        this.logWarning(this.logTag, this.getLocation() + " " + message, throwable);
    }

    @Override
    public void logWarning(final Throwable throwable) {
        this.logWarning(this.logTag, this.getLocation(), throwable);
    }

    /**
     * Error form of the object overload, without a throwable.
     */
    @Override
    public void logError(final Object obj,
                         final String message) {
        this.logError(this.logTag,
                     this.classSeparator
                     + obj.getClass().getSimpleName()
                     + this.closeParen
                     + this.getLocation()
                     + " "
                     + message);
    }

    @Override
    public void logError(final Object obj,
                         final String message,
                         final Throwable throwable) {
        this.logError(this.logTag,
                      this.classSeparator
                      + obj.getClass().getSimpleName()
                      + this.closeParen
                      + this.getLocation()
                      + " "
                      + message,
                      throwable);
    }

    /**
     * Error gate: passes for every minLevel except NONE, subject to the package filter.
     */
    @Override
    public void logError(final String tag,
                         final String msg) {
        if (this.minLevel.isErrorEnabled() && isPackageEnabled()) {
            this.chunkError(tag, msg);
        }
    }

    @Override
    public void logError(final String tag,
                         final String msg,
                         final Throwable throwable) {
        if (this.minLevel.isErrorEnabled() && isPackageEnabled()) {
            this.chunkErrorWithThrowable(tag, msg, throwable);
        }
    }

    @Override
    public void logError(final String message,
                         final Throwable throwable) {
        this.logError(this.logTag, this.getLocation() + " " + message, throwable);
    }

    @Override
    public void logError(final Throwable throwable) {
        this.logError(this.logTag, this.getLocation(), throwable);
    }

    /**
     * Produces the same message as logWarning(Object, String).
     */
    @Override
    public void logWarningFrom(final Object obj,
                               final String message) {
        this.logWarning(this.logTag,
                        this.classSeparator
                        + obj.getClass().getSimpleName()
                        + this.closeParen
                        + this.getLocation()
                        + " "
                        + message);
    }

    /**
     * Produces the same message as logError(Object, String).
     */
    @Override
    public void logErrorFrom(final Object obj,
                             final String message) {
        this.logError(this.logTag,
                      this.classSeparator
                      + obj.getClass().getSimpleName()
                      + this.closeParen
                      + this.getLocation()
                      + " "
                      + message);
    }

    /**
     * Formats the current time with DATE_FORMAT, using the default time zone that
     * Calendar.getInstance picks up.
     */
    public String currentTimestamp() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        return DateFormat.format(this.DATE_FORMAT, calendar).toString();
    }

    /**
     * Levels are numbered so that a larger value means more output, from VERBOSE at 5 down to NONE
     * at 0; each isXEnabled compares this level's number with that level's number.
     */
    public enum LogLevel {
        VERBOSE(5),
        DEBUG(4),
        INFO(3),
        WARNING(2),
        ERROR(1),
        NONE(0);

        private final int level;

        private LogLevel(final int level) {
            this.level = level;
        }

        public boolean isVerboseEnabled() {
            // Equality here gives the same result as >= because VERBOSE holds the highest number.
            return this.level == LogLevel.VERBOSE.level;
        }

        public boolean isDebugEnabled() {
            return this.level >= LogLevel.DEBUG.level;
        }

        public boolean isInfoEnabled() {
            return this.level >= LogLevel.INFO.level;
        }

        public boolean isWarningEnabled() {
            return this.level >= LogLevel.WARNING.level;
        }

        public boolean isErrorEnabled() {
            // True for every level except NONE.
            return this.level >= LogLevel.ERROR.level;
        }
    }

}
