package b.c.c.j.t;

/** Stand-in for the document-store client's stream observer under its obfuscated name. */
public interface r {

    /** The stream is open. */
    void b();
}
