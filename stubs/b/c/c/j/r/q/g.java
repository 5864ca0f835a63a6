package b.c.c.j.r.q;

import b.c.c.j.r.f;
import b.c.c.j.r.i;
import b.c.c.j.r.n;
import b.c.c.j.t.x;

import java.util.Map;
import java.util.Set;

/** Stand-in for the document-store client's remote event under its obfuscated name. */
public final class g {

    public final n c;
    public final Map<Integer, x> b;
    public final Map<f, i> e;
    public final Set<f> f;

    public g(n snapshotVersion, Map<Integer, x> targetChanges, Map<f, i> documentUpdates, Set<f> limboKeys) {
        this.c = snapshotVersion;
        this.b = targetChanges;
        this.e = documentUpdates;
        this.f = limboKeys;
    }
}
