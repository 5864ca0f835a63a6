package b.c.c.j.t.a_2;

/** Stand-in for the document-store client's stream observer that runs on a dispatcher, under its obfuscated name. */
public abstract class c_2 implements b.c.c.j.t.r {

    public final Dispatcher a;

    public c_2(Dispatcher dispatcher) {
        this.a = dispatcher;
    }

    public interface Dispatcher {
        void a(Runnable task);
    }
}
