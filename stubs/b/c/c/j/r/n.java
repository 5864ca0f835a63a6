package b.c.c.j.r;

/** Stand-in for the document-store client's snapshot version under its obfuscated name. */
public final class n implements Comparable<n> {

    /** The zero version. */
    public static final n c = new n(0);

    public final Timestamp b;

    public n(long seconds) {
        this.b = new Timestamp(seconds);
    }

    @Override
    public int compareTo(n other) {
        // Seconds only in this stub; the library's snapshot version also orders by nanoseconds.
        return Long.compare(b.b_4, other.b.b_4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof n && compareTo((n) other) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(b.b_4);
    }

    @Override
    public String toString() {
        return "n(" + b.b_4 + ")";
    }

    public static final class Timestamp {

        /** Seconds. */
        public final long b_4;

        public Timestamp(long seconds) {
            this.b_4 = seconds;
        }
    }
}
