package b.c.c.j;

import java.util.Map;

/** Stand-in for the document service's snapshot under its obfuscated name. */
public class e {

    /** The document, null when it doesn't exist. */
    public final Map<String, Object> c;

    public e(Map<String, Object> document) {
        this.c = document;
    }

    /** The document's fields. */
    public Map<String, Object> a() {
        return c;
    }
}
