package b.c.a.a.a.l.d;

import b.c.c.j.t.a_2.c_2;

/** Stand-in for the Runnable that tells an observer its stream is open, under its obfuscated name. */
public final class k implements Runnable {

    private final c_2 observer;

    public k(c_2 observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.b();
    }
}
