package c.a;

import io.grpc.ClientCall;

/** Stand-in for gRPC's client call under its obfuscated name: hands on to io.grpc.ClientCall. */
public final class f {

    public final ClientCall<Object, Object> call;

    @SuppressWarnings("unchecked")
    public f(ClientCall<?, ?> call) {
        this.call = (ClientCall<Object, Object>) call;
    }

    /** Starts the call. */
    public void d(ClientCall.Listener<Object> listener, o0 headers) {
        call.start(listener, headers.metadata);
    }

    /** Asks for messages. */
    public void b(int count) {
        call.request(count);
    }
}
