package b.c.c.j.t;

import io.grpc.Metadata;

/** Stand-in for the document-store client's gRPC channel under its obfuscated name. */
public final class m {

    public static final Metadata.Key<String> f_3 = Metadata.Key.of("x-goog-api-client", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> g = Metadata.Key.of("google-cloud-resource-prefix", Metadata.ASCII_STRING_MARSHALLER);
    /** Client prefix. */
    public static final String h = "gl-java/" + System.getProperty("java.version");

    /** Resource prefix. */
    public final String d;
    public final q e;

    public m(String resourcePrefix, q metadataProvider) {
        this.d = resourcePrefix;
        this.e = metadataProvider;
    }
}
