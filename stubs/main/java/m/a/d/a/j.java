// Stand-in for Flutter's MethodCall: field a is the method's name, a(key) one argument of the arguments map.
package m.a.d.a;

import java.util.Map;

public final class j {
    public final String a;
    public final Object b;

    public j(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return b == null ? null : (T) ((Map<?, ?>) b).get(key);
    }
}
