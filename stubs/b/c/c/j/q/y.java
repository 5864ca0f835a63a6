package b.c.c.j.q;

import b.c.c.j.r.f;

/** Stand-in for the document-store client's reference delegate under its obfuscated name. */
public interface y {
    long e();
    void h();
    void i(f key);
    void b(f key);
    void j(f key);
    void g(q0 targetData);
    void f();
    void c(f key);
    void d(a.b.k.y references);
}
