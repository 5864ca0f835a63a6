package b.c.c.j.u;

/** Stand-in for the document-store client's supplier type under its obfuscated name. */
public interface i {
    Object a();
}
