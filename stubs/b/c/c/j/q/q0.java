package b.c.c.j.q;

import b.c.c.j.r.n;

/** Stand-in for the document-store client's target data under its obfuscated name. */
public final class q0 {

    public final Object a_5;
    public final int b_4;
    public final long sequenceNumber;
    public final n e;
    public final b.c.f.i g;

    public q0(Object target, int targetId, long sequenceNumber, n snapshotVersion, b.c.f.i resumeToken) {
        this.a_5 = target;
        this.b_4 = targetId;
        this.sequenceNumber = sequenceNumber;
        this.e = snapshotVersion;
        this.g = resumeToken;
    }

    public q0 a(b.c.f.i resumeToken, n snapshotVersion) {
        return new q0(a_5, b_4, sequenceNumber, snapshotVersion, resumeToken);
    }

    public q0 b(long sequenceNumber) {
        return new q0(a_5, b_4, sequenceNumber, e, g);
    }
}
