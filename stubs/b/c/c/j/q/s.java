package b.c.c.j.q;

import b.c.c.j.r.f;
import b.c.c.j.r.i;
import b.c.c.j.r.n;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the document-store client's remote document cache under its obfuscated name. */
public final class s {

    private final Map<f, i> documents = new HashMap<>();

    public void a(i document, n readTime) {
        // readTime is dropped in this stub; the library's remote document cache keeps it.
        documents.put(document.a_5, document);
    }

    public void d(f key) {
        documents.remove(key);
    }

    public Map<f, i> e(Iterable<f> keys) {
        Map<f, i> found = new HashMap<>();
        for (f key : keys) {
            if (documents.containsKey(key)) {
                found.put(key, documents.get(key));
            }
        }
        return found;
    }
}
