package a.b.k;

import b.c.c.j.q.c_2;
import b.c.c.j.r.f;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Stand-in for the document-store client's reference set under its obfuscated name. */
public final class y {

    /** The references, sorted by key then id. */
    public final References b_4 = new References();

    public void a(f key, int id) {
        b_4.put(new c_2(key, id), null);
    }

    public void d(f key, int id) {
        b_4.remove(new c_2(key, id));
    }

    /** Whether any reference holds the key. */
    public boolean e(f key) {
        Iterator<Map.Entry<c_2, Void>> entries = b_4.n(new c_2(key, Integer.MIN_VALUE));
        return entries.hasNext() && entries.next().getKey().a.equals(key);
    }

    /** The keys referenced by an id. */
    public Set<f> h(int id) {
        Set<f> keys = new LinkedHashSet<>();
        for (c_2 reference : b_4.keySet()) {
            if (reference.b == id) {
                keys.add(reference.a);
            }
        }
        return keys;
    }

    /** Removes every reference of an id. */
    public void k(int id) {
        b_4.keySet().removeIf(reference -> reference.b == id);
    }

    public static final class References extends TreeMap<c_2, Void> {

        /** Iterates the references from the given one on. */
        public Iterator<Map.Entry<c_2, Void>> n(c_2 from) {
            return tailMap(from).entrySet().iterator();
        }
    }
}
