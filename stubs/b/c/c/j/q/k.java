package b.c.c.j.q;

import b.c.c.j.r.f;
import b.c.c.j.r.i;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the document-store client's local documents view under its obfuscated name. */
public final class k {

    /** The given documents sorted by key. */
    public Map<f, i> d(Map<f, i> documents) {
        return new TreeMap<>(documents);
    }
}
