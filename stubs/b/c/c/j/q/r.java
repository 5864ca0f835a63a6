package b.c.c.j.q;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the document-store client's persistence under its obfuscated name. */
public final class r {

    /** Mutation queues by user. */
    public final Map<String, q> a = new HashMap<>();
    public final t c = new t();
    public final s d = new s();
    public y referenceDelegate;

    public y c() {
        return referenceDelegate;
    }
}
