package b.c.c.j.q;

import b.c.c.j.r.f;
import b.c.c.j.r.n;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the document-store client's target cache under its obfuscated name. */
public final class t {

    public final Map<Object, q0> a = new HashMap<>();
    /** (key, target id) references. */
    public final a.b.k.y b_4 = new a.b.k.y();
    private n lastRemoteSnapshotVersion = n.c;

    public void c(Set<f> keys, int targetId) {
        for (f key : keys) {
            // Unlike the library's target cache, this stub doesn't also tell the reference
            // delegate.
            b_4.a(key, targetId);
        }
    }

    public void e(Set<f> keys, int targetId) {
        for (f key : keys) {
            b_4.d(key, targetId);
        }
    }

    public void f(q0 targetData) {
        a.put(targetData.a_5, targetData);
    }

    public n b() {
        return lastRemoteSnapshotVersion;
    }

    public void g(n version) {
        lastRemoteSnapshotVersion = version;
    }
}
