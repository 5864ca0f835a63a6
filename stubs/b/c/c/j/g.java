package b.c.c.j;

/** Stand-in for the document service's error under its obfuscated name. */
public class g extends Exception {
}
