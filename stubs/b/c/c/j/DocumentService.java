package b.c.c.j;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the document service that holds the app's server list: documents by path, set by
 * their owner (the run), read once and handed to a listener on the main thread.
 */
public final class DocumentService {

    private static final Map<String, Map<String, Object>> documents = new ConcurrentHashMap<>();

    /** The owner's write; null deletes the document. */
    public static void set(String path, Map<String, Object> fields) {
        if (fields == null) {
            documents.remove(path);
        } else {
            documents.put(path, fields);
        }
    }

    public static void get(String path, f listener) {
        e snapshot = new e(documents.get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.a(snapshot, null));
    }
}
