package b.a.a.t;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Stand-in for Volley's toolbox entry under its obfuscated name: hands on to a RequestQueue. */
public final class j {

    public final RequestQueue queue;

    private j(RequestQueue queue) {
        this.queue = queue;
    }

    public static j a(Context context) {
        return new j(Volley.newRequestQueue(context));
    }

    public void a(i request) {
        request.setShouldCache(request.j);
        queue.add(request);
    }
}
