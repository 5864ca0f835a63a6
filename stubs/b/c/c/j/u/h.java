package b.c.c.j.u;

import android.util.Log;

/** Stand-in for the document-store client's logger under its obfuscated name. */
public final class h {

    public static void a(int level, String tag, String format, Object... args) {
        Log.println(level <= 1 ? Log.DEBUG : Log.WARN, tag, String.format(format, args));
    }
}
