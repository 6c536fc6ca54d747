// Stand-in for Flutter's MethodChannel: a named channel on a messenger; its handler (c) answers each call through d.
package m.a.d.a;

public class k_2 {
    private final b messenger;
    private final String name;

    public k_2(b messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler; one that throws is answered with an error reply, as a Flutter channel does. */
    public void e(c handler) {
        messenger.a(name, (call, reply) -> {
            try {
                handler.a(call, reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        });
    }

    public interface c {
        void a(j call, d result);
    }

    public interface d {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
