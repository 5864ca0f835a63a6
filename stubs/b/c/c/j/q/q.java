package b.c.c.j.q;

/** Stand-in for the document-store client's mutation queue under its obfuscated name. */
public final class q {

    /** References of the queued mutation batches: (key, batch id). */
    public final a.b.k.y b_4 = new a.b.k.y();
}
