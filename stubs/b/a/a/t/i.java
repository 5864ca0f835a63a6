package b.a.a.t;

import b.a.a.p;
import b.a.a.r;

import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** Stand-in for Volley's StringRequest under its obfuscated name: hands on to StringRequest. */
public class i extends StringRequest {

    /** Whether the response may be cached. */
    public boolean j = true;

    public i(int method, String url, p.b_2 listener, p.a_2 errorListener) {
        super(method, url, listener::a, error -> errorListener.a(new r(error)));
    }

    /** The form the request posts. */
    public Map<String, String> n() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        return n();
    }
}
