package b.c.c.j.r;

/** Stand-in for the document-store client's deleted document under its obfuscated name. */
public class j extends i {

    public j(f key, n version) {
        super(key, version, false);
    }
}
