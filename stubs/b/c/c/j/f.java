package b.c.c.j;

/** Stand-in for the document service's snapshot listener under its obfuscated name. */
public interface f {
    void a(Object snapshot, g error);
}
