// Stand-in for the store's Task: a finished lookup; listeners added for success (d) or failure (b) run on the main thread.
package i.d.a.d.a.e;

import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final T result;
    private final Exception exception;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public e(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public e<T> d(c<? super T> listener) {
        if (exception == null) {
            mainHandler.post(() -> listener.a(result));
        }
        return this;
    }

    public e<T> b(b listener) {
        if (exception != null) {
            mainHandler.post(() -> listener.a(exception));
        }
        return this;
    }

    public interface c<T> {
        void a(T result);
    }

    public interface b {
        void a(Exception exception);
    }
}
