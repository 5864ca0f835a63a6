package b.c.c.j.r;

/** Stand-in for the document-store client's document key under its obfuscated name. */
public final class f implements Comparable<f> {

    public final String path;

    public f(String path) {
        this.path = path;
    }

    /**
     * Whole-string order here; the library's document key compares path segment by segment.
     */
    @Override
    public int compareTo(f other) {
        return path.compareTo(other.path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof f && path.equals(((f) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
