package b.a.a;

import com.android.volley.VolleyError;

/** Stand-in for Volley's request error under its obfuscated name: hands on to VolleyError. */
public class r extends VolleyError {

    public r(VolleyError cause) {
        super(cause);
    }
}
