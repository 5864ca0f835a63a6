package b.c.c;

/** Stand-in for the client library's app options under their obfuscated name. */
public final class d_2 {

    /** Application id. */
    public final String b_4;

    public d_2(String applicationId) {
        this.b_4 = applicationId;
    }
}
