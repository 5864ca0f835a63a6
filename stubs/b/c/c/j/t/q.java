package b.c.c.j.t;

/** Stand-in for the document-store client's metadata provider under its obfuscated name. */
public interface q {
}
