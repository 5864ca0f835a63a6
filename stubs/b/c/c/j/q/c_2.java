package b.c.c.j.q;

import b.c.c.j.r.f;

/** Stand-in for the document-store client's (key, id) reference under its obfuscated name. */
public final class c_2 implements Comparable<c_2> {

    public final f a;
    public final int b;

    public c_2(f key, int id) {
        this.a = key;
        this.b = id;
    }

    @Override
    public int compareTo(c_2 other) {
        int byKey = a.compareTo(other.a);
        return (byKey != 0) ? byKey : Integer.compare(b, other.b);
    }
}
