package c.a;

import io.grpc.Metadata;

/** Stand-in for gRPC's request headers under their obfuscated name: hands on to io.grpc.Metadata. */
public final class o0 {

    public final Metadata metadata = new Metadata();

    public <T> void h(Metadata.Key<T> key, T value) {
        metadata.put(key, value);
    }
}
