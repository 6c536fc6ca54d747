// Stand-in for the Dart side of the app: delivers one method call to a channel of a running FlutterActivity and keeps
// every reply it gets, later ones included.
package io.flutter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records each reply to one call, in order: results as they are, errors as Error objects and
 * notImplemented as the NOT_IMPLEMENTED string; reply() gives the newest.
 */
public class DartCall implements MethodChannel.Result {
    public static final String NOT_IMPLEMENTED = "notImplemented";
    public final List<Object> replies = new ArrayList<>();
    private final String channel;
    private final MethodCall call;

    public DartCall(String channel, String method, Map<String, ?> arguments) {
        this.channel = channel;
        this.call = new MethodCall(method, arguments);
    }

    public DartCall send(FlutterActivity activity) {
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, call, this);
        return this;
    }

    /** The latest reply, or null while none came. */
    public Object reply() {
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    @Override
    public void success(Object result) {
        reply(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply(new Error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        reply(NOT_IMPLEMENTED);
    }

    protected void reply(Object reply) {
        replies.add(reply);
    }

    public static final class Error {
        public final String code;
        public final String message;
        public final Object details;

        Error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }

        @Override
        public String toString() {
            return "error(" + code + ", " + message + ")";
        }
    }
}
