package b.c.c.j.q;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the document-store client's local store under its obfuscated name. */
public final class j {

    /** Seconds after which target data is persisted again. */
    public static long k = 300;

    public final r a;
    public final Map<Integer, q0> h_2 = new HashMap<>();
    public final t g;
    public final s c;
    public final k d = new k();

    public j(r persistence) {
        this.a = persistence;
        this.g = persistence.c;
        this.c = persistence.d;
    }
}
