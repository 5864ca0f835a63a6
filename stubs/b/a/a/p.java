package b.a.a;

/** Stand-in for Volley's Response listeners under their obfuscated names. */
public class p {

    /** Response.ErrorListener. */
    public interface a_2 {
        void a(r error);
    }

    /** Response.Listener. */
    public interface b_2 {
        void a(Object response);
    }
}
