package b.c.c.j.p;

/** Stand-in for a document-store client type that StreamBridge only stores, under its obfuscated name. */
public class b0 {
}
