package b.c.c.j.t;

import io.grpc.ClientCall;

/** Stand-in for the document-store client's call listener under its obfuscated name. */
public final class j extends ClientCall.Listener<Object> {

    public j(m channel, r observer, c.a.f[] call) {
    }
}
