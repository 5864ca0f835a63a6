package b.c.c.j.t;

import io.grpc.Metadata;

/** Stand-in for the document-store client's metadata provider under its obfuscated name. */
public final class g implements q {

    /**
     * Unlike the library's provider, which adds these headers to each call, nothing here writes
     * them.
     */
    public static final Metadata.Key<String> d = Metadata.Key.of("x-firebase-client-log-type", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> e = Metadata.Key.of("x-firebase-client", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> f_3 = Metadata.Key.of("x-firebase-gmpid", Metadata.ASCII_STRING_MARSHALLER);

    /** Heartbeat info. */
    public final Provider<HeartBeatInfo> a;
    /** User agent. */
    public final Provider<Provider<String>> b;
    public final b.c.c.d_2 c_4;

    public g(Provider<HeartBeatInfo> heartBeatInfo, Provider<Provider<String>> userAgent, b.c.c.d_2 options) {
        this.a = heartBeatInfo;
        this.b = userAgent;
        this.c_4 = options;
    }

    public interface Provider<T> {
        T a();
    }

    public interface HeartBeatInfo {
        a.f.b.h a(String sdk);
    }
}
