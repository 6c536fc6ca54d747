// Stand-in for Flutter's BinaryMessenger: each channel's handler by name; send delivers a call from the Dart side.
package m.a.d.a;

import java.util.HashMap;
import java.util.Map;

public class b {
    private final Map<String, k_2.c> handlers = new HashMap<>();

    void a(String channel, k_2.c handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers notImplemented, as Flutter reports a missing plugin. */
    public void send(String channel, j call, k_2.d reply) {
        k_2.c handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.a(call, reply);
        }
    }
}
