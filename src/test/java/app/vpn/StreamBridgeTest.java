/*
 * StreamBridge is built here in several ways, each constructor picking one job: calling a method
 * by reflection, applying a remote event to store j, acting as the reference delegate of
 * persistence r, and starting a gRPC stream. Each test builds small inputs from the fixed keys A
 * to D, the two tokens and a few versions, runs one job and checks the maps, targets, documents or
 * headers it leaves. RecordingCall keeps the listener, headers and request count that startStream
 * gives a ClientCall.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import b.c.c.j.q.j;
import b.c.c.j.q.q;
import b.c.c.j.q.q0;
import b.c.c.j.q.r;
import b.c.c.j.r.f;
import b.c.c.j.r.i;
import b.c.c.j.r.n;
import b.c.c.j.t.g;
import b.c.c.j.t.m;
import b.c.c.j.t.x;

import io.grpc.ClientCall;
import io.grpc.Metadata;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StreamBridge's library jobs on the document-store and gRPC stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StreamBridgeTest {

    /**
     * Public, so reflection can call next and fail on it without any access changes.
     */
    public static class Counter {
        public int next(int value) {
            return value + 1;
        }

        public void fail() {
            throw new IllegalStateException("boom");
        }
    }

    /**
     * Package-private, so its override is not public and findPublicMethod is expected to report
     * Counter's next instead.
     */
    static class Hidden extends Counter {
        @Override
        public int next(int value) {
            return value + 2;
        }
    }

    static final Class[] INT = {int.class};
    /**
     * TOKEN and NO_TOKEN differ, so a test can tell whether a target's token was replaced.
     */
    static final b.c.f.i TOKEN = new b.c.f.i(new byte[] {1});
    static final b.c.f.i NO_TOKEN = new b.c.f.i(new byte[0]);
    static final f A = new f("rooms/a");
    static final f B = new f("rooms/b");
    static final f C = new f("rooms/c");
    static final f D = new f("rooms/d");

    @Test
    public void reflectiveCallsInvokeAPublicMethod() throws Exception {
        StreamBridge next = new StreamBridge(int.class, "next", INT);
        // Each call runs the real method, so 1, 2 and 3 come back as 2, 3 and 4.
        assertEquals(2, next.invoke(new Counter(), 1));
        assertEquals(3, next.invokeIfPresent(new Counter(), 2));
        assertEquals(4, next.invokeOrThrow(new Counter(), 3));
    }

    @Test
    public void reflectiveCallRules() {
        StreamBridge missing = new StreamBridge(null, "absent", new Class[0]);
        assertNull(missing.invokeIfPresent(new Counter()));
        assertThrows(AssertionError.class, () -> missing.invokeOrThrow(new Counter()));
        // Counter's next returns int, so a lookup that asks for a String return finds nothing.
        assertNull(new StreamBridge(String.class, "next", INT).findMethod(Counter.class));
        assertEquals(Counter.class, StreamBridge.findPublicMethod(Hidden.class, "next", INT).getDeclaringClass());
        // The IllegalStateException from fail is expected to come out as it is, not wrapped.
        assertThrows(IllegalStateException.class, () -> new StreamBridge(null, "fail", new Class[0]).invoke(new Counter()));
    }

    static i doc(f key, long version, boolean pendingWrites) {
        return new i(key, new n(version), pendingWrites);
    }

    static r persistence() {
        r persistence = new r();
        // The delegate wraps the persistence that holds it; the reference-delegate test casts
        // persistence.c() back to this StreamBridge.
        persistence.referenceDelegate = new StreamBridge(persistence);
        return persistence;
    }

    /** Applies the event inside a transaction of the reference delegate. */
    static Object apply(j store, b.c.c.j.r.q.g event, n version) {
        b.c.c.j.q.y delegate = store.a.c();
        delegate.h();
        Object changed = new StreamBridge(store, event, version).a();
        delegate.f();
        return changed;
    }

    @Test
    public void remoteEventUpdatesTargetsAndDocuments() {
        j store = new j(persistence());
        // Target 1 starts at n.c with NO_TOKEN, so both the event's TOKEN and its version 10 are
        // new to it.
        store.h_2.put(1, new q0("rooms", 1, 0, n.c, NO_TOKEN));
        x change = new x(TOKEN, Set.of(A), Set.of(), Set.of());
        Object changed = apply(store, new b.c.c.j.r.q.g(new n(10), Map.of(1, change), Map.of(A, doc(A, 10, false)), Set.of()), new n(10));

        // A is the only document updated, at version 10, so it alone is reported changed.
        assertEquals(Set.of(A), ((Map<?, ?>) changed).keySet());
        q0 target = store.h_2.get(1);
        assertSame(TOKEN, target.g);
        assertEquals(new n(10), target.e);
        // Unlike in remoteEventRules, this first token is expected to be stored under "rooms" at
        // once.
        assertSame(target, store.g.a.get("rooms"));
        assertTrue(store.g.b_4.e(A));
        assertEquals(Set.of(A), store.c.e(Set.of(A)).keySet());
        assertEquals(new n(10), store.g.b());
    }

    @Test
    public void remoteEventRules() {
        r persistence = persistence();
        j store = new j(persistence);
        // Known target 1 already holds TOKEN at version 5; the event moves it to 9.
        q0 known = new q0("rooms", 1, 0, new n(5), TOKEN);
        store.h_2.put(1, known);
        // Cached before the event: B at 8, C at 8 with pending writes, D at 3.
        store.c.a(doc(B, 8, false), new n(8));
        store.c.a(doc(C, 8, true), new n(8));
        store.c.a(doc(D, 3, false), new n(3));
        Map<Integer, x> changes = Map.of(
                1, new x(TOKEN, Set.of(), Set.of(), Set.of()),
                2, new x(TOKEN, Set.of(B), Set.of(), Set.of()));
        Map<f, i> updates = Map.of(
                A, new b.c.c.j.r.j(A, n.c),
                B, doc(B, 7, false),
                C, doc(C, 8, false));
        // B's update at 7 is older than its cached 8, C's matches 8 while the cached C has pending
        // writes, and of the limbo keys B and D only B also has an update.
        Object changed = apply(store, new b.c.c.j.r.q.g(new n(9), changes, updates, Set.of(B, D)), new n(9));

        // Known target: new token kept in memory, not persisted this soon without changes.
        assertEquals(new n(9), store.h_2.get(1).e);
        assertTrue(store.g.a.isEmpty());
        // Unknown target: skipped.
        assertFalse(store.h_2.containsKey(2) || store.g.b_4.e(B));
        // Deleted at the zero version and same-version pending write: reported; outdated: ignored.
        assertEquals(Set.of(A, C), ((Map<?, ?>) changed).keySet());
        // Limbo keys of updates go to the delegate, which drops those nothing refers to.
        assertEquals(Set.of(C, D), store.c.e(Set.of(A, B, C, D)).keySet());

        // j.k is static; at 0 the same event without document changes is expected to store target
        // 1, and the value is set back to 300 afterwards because the field outlives this test.
        j.k = 0;
        apply(store, new b.c.c.j.r.q.g(new n(9), Map.of(1, changes.get(1)), Map.of(), Set.of()), n.c);
        j.k = 300;
        assertSame(store.h_2.get(1), store.g.a.get("rooms"));
        store.h_2.put(1, known);
        // Target 1 is reset to known; a change carrying NO_TOKEN at version 12 is expected to
        // leave that very object in place.
        apply(store, new b.c.c.j.r.q.g(new n(12), Map.of(1, new x(NO_TOKEN, Set.of(), Set.of(), Set.of())), Map.of(), Set.of()), n.c);
        assertSame(known, store.h_2.get(1));

        // With version 9 already applied, both an event at 4 and an event at n.c carrying a
        // document at version 1 are expected to throw.
        assertThrows(IllegalStateException.class, () -> apply(store,
                new b.c.c.j.r.q.g(new n(4), Map.of(), Map.of(), Set.of()), new n(4)));
        assertThrows(IllegalStateException.class, () -> apply(store,
                new b.c.c.j.r.q.g(n.c, Map.of(), Map.of(A, doc(A, 1, false)), Set.of()), n.c));
    }

    @Test
    public void referenceDelegateRemovesOnlyUnreferencedDocuments() {
        r persistence = persistence();
        StreamBridge delegate = (StreamBridge) persistence.c();
        f targeted = new f("rooms/t");
        f removedTarget = new f("rooms/r");
        f queued = new f("rooms/q");
        f pinned = new f("rooms/p");
        f dropped = new f("rooms/x");
        f released = new f("rooms/y");
        for (f key : new f[] {targeted, removedTarget, queued, pinned, dropped, released}) {
            // All six keys start as documents at version 1; the delegate calls below decide which
            // remain.
            persistence.d.a(doc(key, 1, false), new n(1));
        }
        // targeted is referenced by target 1 and removedTarget only by target 2, the target later
        // passed to g.
        persistence.c.b_4.a(targeted, 1);
        persistence.c.b_4.a(removedTarget, 2);
        q0 target = new q0("old", 2, 0, n.c, TOKEN);
        persistence.c.f(target);
        q queue = new q();
        // queued is held by the queue stored under "user", and pinned by the set handed to d.
        queue.b_4.a(queued, 7);
        persistence.a.put("user", queue);
        a.b.k.y pins = new a.b.k.y();
        pins.a(pinned, 0);
        delegate.d(pins);

        delegate.h();
        delegate.i(targeted);
        delegate.j(queued);
        delegate.i(pinned);
        delegate.c(dropped);
        delegate.j(released);
        delegate.b(released);
        delegate.g(target);
        delegate.f();

        // Only dropped, passed to c with nothing else holding it, and removedTarget, left without
        // its target, are expected to go.
        assertEquals(Set.of(targeted, queued, pinned, released),
                persistence.d.e(Set.of(targeted, removedTarget, queued, pinned, dropped, released)).keySet());
        assertFalse(persistence.c.a.containsKey("old") || persistence.c.b_4.e(removedTarget));
        assertEquals(-1L, delegate.e());
    }

    static class RecordingCall extends ClientCall<Object, Object> {
        Listener<Object> listener;
        Metadata headers;
        int requested;

        @Override
        public void start(Listener<Object> listener, Metadata headers) {
            this.listener = listener;
            this.headers = headers;
        }

        @Override
        public void request(int count) {
            requested += count;
        }

        @Override
        public void cancel(String message, Throwable cause) {
        }

        @Override
        public void halfClose() {
        }

        @Override
        public void sendMessage(Object message) {
        }
    }

    /**
     * slot receives the c.a.f wrapper, checked to hold this call; the observer's b() records
     * whether headers had already been sent when it ran.
     */
    static RecordingCall start(m channel, boolean[] opened) {
        RecordingCall call = new RecordingCall();
        c.a.f[] slot = new c.a.f[1];
        // Runnable::run runs posted work on the calling thread, so b() has fired before
        // startStream returns.
        b.c.c.j.t.a_2.c_2 observer = new b.c.c.j.t.a_2.c_2(Runnable::run) {
            @Override
            public void b() {
                opened[0] = call.headers != null;
            }
        };
        new StreamBridge(channel, slot, observer).startStream(new b.c.a.a.g.f<>(new c.a.f(call)));
        assertSame(call, slot[0].call);
        return call;
    }

    @Test
    public void startStreamSendsTheHeadersAndAsksForOneMessage() {
        boolean[] opened = {false};
        g info = new g(() -> sdk -> a.f.b.h.GLOBAL, () -> () -> "agent/1", new b.c.c.d_2("app-1"));
        RecordingCall call = start(new m("projects/p", info), opened);
        assertEquals(m.h + " fire/22.0.0 grpc/", call.headers.get(m.f_3));
        assertEquals("projects/p", call.headers.get(m.g));
        assertEquals("2", call.headers.get(g.d));
        assertEquals("agent/1", call.headers.get(g.e));
        assertEquals("app-1", call.headers.get(g.f_3));
        assertTrue(call.listener instanceof b.c.c.j.t.j);
        // b() found headers already set, so the call was started before the observer was told.
        assertTrue(opened[0]);
        assertEquals(1, call.requested);
    }

    @Test
    public void startStreamLeavesOutEmptyHeaders() {
        boolean[] opened = {false};
        Metadata headers = start(new m("p", new g(() -> sdk -> a.f.b.h.NONE, () -> () -> "ua", new b.c.c.d_2(""))), opened).headers;
        // With NONE and an empty app id both of their headers are left out, while the user agent
        // is still sent.
        assertFalse(headers.containsKey(g.d) || headers.containsKey(g.f_3));
        assertEquals("ua", headers.get(g.e));
        // With a first supplier yielding null and no app id, g.e is expected to be missing even
        // though the user-agent supplier is set.
        headers = start(new m("p", new g(() -> null, () -> () -> "ua", null)), opened).headers;
        assertFalse(headers.containsKey(g.e));
        // With no g at all, only the two m headers, m.f_3 and m.g, are sent.
        headers = start(new m("p", null), opened).headers;
        assertEquals(Set.of(m.f_3.name(), m.g.name()), headers.keys());
    }
}
