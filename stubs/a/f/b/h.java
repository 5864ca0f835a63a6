package a.f.b;

/** Stand-in for the heartbeat kinds and their codes, under their obfuscated name. */
public enum h {
    NONE(0), SDK(1), GLOBAL(2), COMBINED(3);

    private final int code;

    h(int code) {
        this.code = code;
    }

    public static int b(h heartBeat) {
        return heartBeat.code;
    }
}
