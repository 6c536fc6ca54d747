// Stand-in for Flutter's FlutterEngine: h() is its Dart executor, whose m() is the binary messenger channels use.
package io.flutter.embedding.engine;

public class b {
    private final a dartExecutor = new a();

    public a h() {
        return dartExecutor;
    }

    public static final class a {
        private final m.a.d.a.b messenger = new m.a.d.a.b();

        public m.a.d.a.b m() {
            return messenger;
        }
    }
}
