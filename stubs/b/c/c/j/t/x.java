package b.c.c.j.t;

import b.c.c.j.r.f;

import java.util.Set;

/** Stand-in for the document-store client's target change under its obfuscated name. */
public final class x {

    public final b.c.f.i a;
    public final Set<f> c;
    public final Set<f> d;
    public final Set<f> e;

    public x(b.c.f.i resumeToken, Set<f> added, Set<f> modified, Set<f> removed) {
        this.a = resumeToken;
        this.c = added;
        this.d = modified;
        this.e = removed;
    }
}
