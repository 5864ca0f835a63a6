package b.c.a.a.g;

/** Stand-in for a finished task under its obfuscated name. */
public final class f<T> {

    private final T result;

    public f(T result) {
        this.result = result;
    }

    public T g() {
        return result;
    }
}
