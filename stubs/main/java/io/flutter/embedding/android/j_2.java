// Stand-in for Flutter's FlutterActivity: on create it makes the engine and hands it to f(engine) to configure.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.b;

public class j_2 extends Activity {
    private b flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new b();
        f(flutterEngine);
    }

    /** Configures the engine; subclasses open their channels here. */
    public void f(b flutterEngine) {
    }

    public b getFlutterEngine() {
        return flutterEngine;
    }
}
