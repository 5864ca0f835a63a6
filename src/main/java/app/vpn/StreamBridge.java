/*
 * Bundles three untyped fields, input, output and pending, whose meaning depends on the
 * constructor used; each method casts them back to the types its matching constructor stored, so
 * calling it on an instance built another way fails at the cast. The no-argument form is a framing
 * pipe: InputPump writes raw bytes to output, and readFrame cuts the buffered end into frames
 * prefixed with the two-byte length that writeLength produces. The other forms carry arguments for
 * a(), for the methods that keep a set of pending document keys, for startStream, and for
 * reflective lookup through findMethod and the invoke methods.
 */
package app.vpn;

import b.c.c.j.p.b0;
import b.c.c.j.q.q0;
import b.c.c.j.q.r;
import b.c.c.j.q.s;
import b.c.c.j.q.t;
import b.c.c.j.q.y;
import b.c.c.j.t.x;

import c.a.o0;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StreamBridge implements b.c.c.j.u.i, y {

    /**
     * These slots are also reassigned by h(), f() and d(), and their current type must match what
     * the called method casts to.
     */
    public Object pending;
    public Object input;
    public Object output;

    // Pipe whose buffered end is read by readFrame().
    public StreamBridge(){
        // The 20,000,000-byte buffer lets the writer queue many chunks ahead of readFrame, and the
        // BufferedInputStream wrapper adds the mark and reset that readFrame uses to push back a
        // partial frame.
        this.input = new PipedInputStream(20000000);
        this.output = new PipedOutputStream();
        this.pending = new BufferedInputStream((PipedInputStream) input);

        // If connecting fails, the exception is only printed and the pipe stays unconnected.
        try {
            ((PipedInputStream)input).connect((PipedOutputStream) output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public StreamBridge(b.c.c.j.p.p localStore, b0 queryEngine, b.c.c.j.p.e bundleCache) {
        this.input = localStore;
        this.output = queryEngine;
        this.pending = bundleCache;
    }

    // Holds the delegate used by the document set methods.
    public StreamBridge(r persistence) {
        // input stays null until d() supplies references, and pending stays null until h() creates
        // the set.
        this.output = persistence;
    }

    // Holds the arguments for a().
    public StreamBridge(b.c.c.j.q.j localStore, b.c.c.j.r.q.g remoteEvent, b.c.c.j.r.n lastRemoteVersion) {
        this.input=localStore;
        this.output=remoteEvent;
        this.pending=lastRemoteVersion;
    }

    // Holds the arguments for startStream().
    public StreamBridge(b.c.c.j.t.m channel, c.a.f[] callSlot, b.c.c.j.t.r remoteListener) {
        this.input=channel;
        this.output=callSlot;
        this.pending=remoteListener;

    }

    // Return type, method name and parameter types for reflective calls.
    public StreamBridge(Class returnType, String methodName, Class[] parameterTypes) {
        this.input = returnType;
        this.output = methodName;
        this.pending = parameterTypes;
    }


    /**
     * Stores the low 16 bits of len big-endian at off and off + 1: len 1 gives 0x00 0x01, len 1500
     * gives 0x05 0xDC, and higher bits are dropped.
     */
    public static void writeLength(byte[] lenbuf, int len, int off)
    {
        for(int i = 1; i >= 0; --i)
            lenbuf[1-i+off] = (byte)((len>>(i*8))&0xff);
    }

    /**
     * Returns null when c is null, which ends the climb once the superclass chain runs out, or
     * when the name and argument types match nothing.
     */
    public static Method findPublicMethod(Class<?> c, String method, Class[] args)
    {
        if (c == null) {
            return null;
        }
        try {
            // A non-public class is skipped for its superclass, so any Method returned comes from
            // the first public class on the chain.
            if ((c.getModifiers() & Modifier.PUBLIC) == 0) {
                return findPublicMethod(c.getSuperclass(), method, args);
            }
            // getMethod also finds public methods inherited from superclasses and interfaces, and
            // signals no match by throwing NoSuchMethodException.
            Method m = c.getMethod(method, args);
            if ((m.getModifiers() & Modifier.PUBLIC) == 0) {
                return null;
            }
            return m;
        }
        catch(NoSuchMethodException empty) {
            return null;
        }
    }

    /**
     * Applies the held remote event in three passes: target changes, then document updates, then
     * the snapshot version. It returns localStore.d.d applied to the documents that changed.
     */
    @Override
    public Object a() {
        b.c.c.j.q.j localStore = (b.c.c.j.q.j) this.input;
        b.c.c.j.r.q.g remoteEvent = (b.c.c.j.r.q.g) this.output;
        b.c.c.j.r.n lastRemoteVersion = (b.c.c.j.r.n) this.pending;

        Map<Integer, x> targetChanges = (Map<Integer, x>) remoteEvent.b;
        // Read once before the loop, so every target updated here gets the same sequence number.
        long sequenceNumber = localStore.a.c().e();


        for (Map.Entry<Integer, x> targetChange : targetChanges.entrySet()) {
            int targetId = targetChange.getKey();
            x change = targetChange.getValue();

            // Entries whose target id has no entry in localStore.h_2 are skipped, and every other
            // entry passes its e and c collections to localStore.g with the target id.
            q0 oldTargetData = localStore.h_2.get(targetId);
            if (oldTargetData == null) {
                continue;
            }

            // Only applying documents for active targets.

            localStore.g.e(change.e, targetId);
            localStore.g.c(change.c, targetId);


            // Update the resume token if the change includes one. Don't clear any preexisting
            // value.
            // Bump the sequence number as well.

            b.c.f.i resumeToken = change.a;
            // An empty token leaves the h_2 entry and its stored copy as they were; only a
            // non-empty one replaces the entry.
            if (!resumeToken.isEmpty()) {
                q0 newTargetData =
                        oldTargetData.a(resumeToken, remoteEvent.c).b(sequenceNumber);
                localStore.h_2.put(targetId, newTargetData);

                // Persist the target data if there was no previous resume token, enough time
                // has passed since the last update, or there are target changes.
                boolean shouldPersist =
                        oldTargetData.g.isEmpty()
                                || newTargetData.e.b.b_4
                                - oldTargetData.e.b.b_4
                                >= b.c.c.j.q.j.k
                                || change.c.size() + change.d.size() + change.e.size() > 0;

                b.c.b.b.h.i(
                        !newTargetData.g.isEmpty(),
                        "Attempted to persist query data with empty resume token");


                // Any one of the three conditions is enough: an entry whose old token was empty
                // always persists, and one whose change carries a single document in c persists
                // even when the b_4 difference is below k.
                if (shouldPersist) {
                    localStore.g.f(newTargetData);

                }

            }

        }


        // Create a map of document key to document based on the changes.
        Map<b.c.c.j.r.f, b.c.c.j.r.i> changedDocs = new HashMap<>();
        // Both are read from remoteEvent as they are, and the update keys drive the single bulk
        // lookup into existingDocs.
        Map<b.c.c.j.r.f, b.c.c.j.r.i> documentUpdates = (Map<b.c.c.j.r.f, b.c.c.j.r.i>) remoteEvent.e;
        Set<b.c.c.j.r.f> limboDocuments = (Set<b.c.c.j.r.f>) remoteEvent.f;

        // Get all the existing documents in a single call.
        Map<b.c.c.j.r.f, b.c.c.j.r.i> existingDocs =
                localStore.c.e(documentUpdates.keySet());

        for (Map.Entry<b.c.c.j.r.f, b.c.c.j.r.i> entry : documentUpdates.entrySet()) {
            b.c.c.j.r.f key = entry.getKey();
            b.c.c.j.r.i doc = entry.getValue();


            // Only b.c.c.j.r.j documents at version b.c.c.j.r.n.c take this path, and they count
            // as changed without any comparison against the cached copy.
            if (doc instanceof b.c.c.j.r.j && doc.b.equals(b.c.c.j.r.n.c)) {
                // Documents of this kind at the zero version are removed from the cache.
                localStore.c.d(doc.a_5);
                changedDocs.put(key, doc);

            }
            else {

                b.c.c.j.r.i currentDoc = existingDocs.get(key);
                // With a cached version 5, an update at version 6 is written, one at version 5 is
                // written only when currentDoc.a() is true, and one at version 4 goes to the log;
                // nothing cached means it is always written.
                if (currentDoc == null
                        || doc.b.compareTo(currentDoc.b) > 0
                        || (doc.b.compareTo(currentDoc.b) == 0 && currentDoc.a())) {
                    b.c.b.b.h.i(
                            !b.c.c.j.r.n.c.equals(remoteEvent.c),
                            "Cannot add a document when the remote version is zero");
                    localStore.c.a(doc, remoteEvent.c);
                    changedDocs.put(key, doc);
                }
                else {
                    // Outdated updates are only logged and stay out of changedDocs, so the
                    // returned result does not include them.
                    b.c.c.j.u.h.a(
                            1,
                            "LocalStore",
                            "Ignoring outdated watch update for %s."
                                    + "Current version: %s  Watch version: %s",
                            key,
                            currentDoc.b,
                            doc.b);

                }

            }

            // Runs for every updated key found in limboDocuments, whichever branch handled the
            // document, including skipped ones.
            if (limboDocuments.contains(key)) {
                localStore.a.c().c(key);

            }

        }


        // Read before the comparison so that an incoming lastRemoteVersion older than the stored
        // one is caught.
        b.c.c.j.r.n lastRemoteSnapshotVersion = localStore.g.b();
        // A lastRemoteVersion equal to b.c.c.j.r.n.c leaves the stored snapshot version unchanged.
        if (!lastRemoteVersion.equals(b.c.c.j.r.n.c)) {
            b.c.b.b.h.i(
                    lastRemoteVersion.compareTo(lastRemoteSnapshotVersion) >= 0,
                    "Watch stream reverted to previous snapshot?? (%s < %s)",
                    lastRemoteVersion,
                    lastRemoteSnapshotVersion);

            // Advance the last remote snapshot version.
            localStore.g.g(lastRemoteVersion);
        }

        return localStore.d.d(changedDocs);
    }

    @Override
    public long e() {
        return -1L;
    }

    /**
     * Must run before i, b, j, g, c or f, because pending is null after the persistence
     * constructor and again after f().
     */
    @Override
    public void h() {
        this.pending = new HashSet<b.c.c.j.r.f>();
    }

    /**
     * i and j both add the key and b removes it; a key added twice is held once.
     */
    @Override
    public void i(b.c.c.j.r.f document) {
        ((Set<b.c.c.j.r.f>)this.pending).add(document);
    }

    @Override
    public void b(b.c.c.j.r.f document) {
        ((Set<b.c.c.j.r.f>)this.pending).remove(document);
    }

    @Override
    public void j(b.c.c.j.r.f document) {
        ((Set<b.c.c.j.r.f>)this.pending).add(document);
    }

    /**
     * Every document of the target is queued in pending before the target and its document links
     * are removed, so that f() can later check whether each one is still known.
     */
    @Override
    public void g(q0 targetData) {
        t targetCache = ((r)this.output).c;
        int targetId = targetData.b_4;

        // Collect the documents of the removed target as pending.
        Iterator<b.c.c.j.r.f> iterator = targetCache.b_4.h(targetId).iterator();
        while (iterator.hasNext()) {
            ((Set<b.c.c.j.r.f>)this.pending).add(iterator.next());
        }

        // The target is removed from targetCache.a by targetData.a_5, while its links are cleared
        // by target id.
        targetCache.a.remove(targetData.a_5);
        targetCache.b_4.k(targetData.b_4);
    }

    /**
     * Deletes from the cache each pending document that isKnownDocument rejects, then drops the
     * set, so h() must run again before the next batch.
     */
    @Override
    public void f() {
        r persistence = (r)this.output;
        s cache = persistence.d;

        for (b.c.c.j.r.f docName : ((Set<b.c.c.j.r.f>)this.pending)) {
            if (!isKnownDocument(docName)) {
                // Remove documents that are no longer referenced.
                cache.d(docName);
            }
        }

        // Reset the pending set.
        this.pending = null;
    }

    /**
     * A document that is still known leaves the set, and an unknown one joins it so that f()
     * deletes it.
     */
    @Override
    public void c(b.c.c.j.r.f document) {
        if (isKnownDocument(document)) {
            ((Set<b.c.c.j.r.f>)this.pending).remove(document);
        }
        else {
            ((Set<b.c.c.j.r.f>)this.pending).add(document);
        }
    }

    /**
     * Checks three places in order and stops at the first hit: the target links in
     * persistence.c.b_4, the queues through isInMutationQueue, and the references given to d().
     * The references count only after d() has stored a non-null value.
     */
    public boolean isKnownDocument(b.c.c.j.r.f documentKey) {
        r persistence = (r)this.output;
        boolean isInTarget = persistence.c.b_4.e(documentKey);
        if (isInTarget) {
            return true;
        }

        boolean isInMutationQueue = isInMutationQueue(documentKey);
        if (isInMutationQueue) {
            return true;
        }

        a.b.k.y references = (a.b.k.y)this.input;
        boolean isReferenced = (references != null && references.e(documentKey));
        return isReferenced;
    }

    public boolean isInMutationQueue(b.c.c.j.r.f documentKey) {
        // Check whether any queue holds an entry for the document.
        for (b.c.c.j.q.q queue : ((r)this.output).a.values()) {
            // The probe pairs the key with 0, and only the first entry returned for it is
            // compared, so a queue matches when that entry's key equals documentKey.
            b.c.c.j.q.c_2 reference = new b.c.c.j.q.c_2(documentKey, 0);
            Iterator<Map.Entry<b.c.c.j.q.c_2, Void>> entries = queue.b_4.b_4.n(reference);
            if (entries.hasNext() && entries.next().getKey().a.equals(documentKey)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Reuses the input slot; isKnownDocument reads the references back from it.
     */
    @Override
    public void d(a.b.k.y references) {
        this.input = references;
    }

    /**
     * Returns null both when no matching method exists and when the call raises
     * IllegalAccessException. If the target throws, a RuntimeException is rethrown unchanged and
     * anything else is wrapped in an AssertionError.
     */
    public Object invokeIfPresent(Object receiver, Object... args)
    {
        try {
            Method m = findMethod(receiver.getClass());
            if(m != null) {
                try {
                    return m.invoke(receiver, args);
                }
                catch(IllegalAccessException e) {}
            }
            return null;
        }
        catch(InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if(cause instanceof RuntimeException) throw (RuntimeException)cause;
            AssertionError err = new AssertionError("Unexpected exception");
            err.initCause(cause);
            throw err;
        }
    }

    /**
     * A missing method or an IllegalAccessException raises AssertionError, and exceptions from the
     * target come out wrapped in InvocationTargetException.
     */
    public Object invokeOrThrow(Object receiver, Object...args)
        throws InvocationTargetException, IllegalArgumentException
    {
        Method m = findMethod(receiver.getClass());

        if(m == null) {
            throw new AssertionError("Method "+output+" not supported for object "+receiver);
        }
        try {
            return m.invoke(receiver, args);
        }
        catch(IllegalAccessException e) {
            AssertionError err = new AssertionError("Unexpectedly could not call: "+m);
            err.initCause(e);
            throw err;
        }
    }

    /**
     * Unwraps target exceptions the same way invokeIfPresent does, but a missing method still
     * raises AssertionError.
     */
    public Object invoke(Object receiver, Object...args)
    {
        try {
            return invokeOrThrow(receiver, args);
        }
        catch(InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if(cause instanceof RuntimeException) throw (RuntimeException)cause;
            AssertionError err = new AssertionError("Unexpected exception");
            err.initCause(cause);
            throw err;
        }
    }

    /**
     * Uses output as the method name and pending as the parameter types, and returns null when no
     * name is held.
     */
    public Method findMethod(Class<?> c)
    {
        if(output == null) return null;
        Method m = findPublicMethod(c, (String)output, (Class[]) pending);
        // With String held in input, a method returning Object is rejected and one returning
        // String passes; with Object held, a primitive return such as int is rejected.
        if(m != null && input != null && !((Class)input).isAssignableFrom(m.getReturnType())) {
            m = null;
        }
        return m;
    }

    /**
     * Returns one payload, or an empty array when fewer than two bytes or less than a whole frame
     * are buffered; a frame of length 0 also returns empty, so callers can't tell it from missing
     * data.
     */
    public byte[] readFrame() throws IOException {
        if(((BufferedInputStream)pending).available() < 2) {
            return new byte[0];
        }

        ((BufferedInputStream)pending).mark(2);
        // The mark(2) above lets reset() rewind over exactly these two header bytes if the body
        // isn't all there yet.
        byte[] lenbuf = new byte[2];
        long len = 0;
        // Converts 2 Bytes into an Int
        for(int i = lenbuf.length-1; i >= 0; --i) {
            // Builds the length big-endian: 0x05 then 0xDC gives 1280 + 220 = 1500, so len is
            // never above 65535.
            len |= (((byte)(((BufferedInputStream)pending).read()&0xff))&0xffL) << (i*8);
        }

        len &= 0xFFFFFFFFL;
        // Putting the header back keeps the stream aligned on a frame boundary for the next call.
        if(((BufferedInputStream)pending).available() < len) {
            ((BufferedInputStream)pending).reset();
            return new byte[0];
        }
        byte[] contents = new byte[(int)len];
        ((BufferedInputStream)pending).read(contents, 0, (int)len);

        return contents;
    }

    /**
     * Takes a new call from dataSource and stores it in callSlot[0], where the listener built from
     * the same array can reach it. It then starts the call with that listener and the headers, and
     * calls b(1) on it.
     */
    public void startStream(b.c.a.a.g.f dataSource) {
        b.c.c.j.t.m channel = (b.c.c.j.t.m) this.input;
        c.a.f[] callSlot = (c.a.f[])this.output;
        b.c.c.j.t.r remoteListener = (b.c.c.j.t.r) this.pending;

        callSlot[0] = (c.a.f) dataSource.g();
        c.a.f call = callSlot[0];
        b.c.c.j.t.j callListener =  new b.c.c.j.t.j(
                channel, remoteListener, callSlot);
        o0 headers = new o0();
        // The value combines b.c.c.j.t.m.h with a fixed string, and channel.d goes under
        // b.c.c.j.t.m.g.
        headers.h(b.c.c.j.t.m.f_3, String.format("%s fire/%s grpc/", b.c.c.j.t.m.h, "22.0.0"));
        headers.h(b.c.c.j.t.m.g, channel.d);
        b.c.c.j.t.q info = channel.e;
        // When non-null, channel.e must be a b.c.c.j.t.g or the cast fails; its headers are added
        // only when both gInfo.a.a() and gInfo.b.a() are non-null.
        if (info != null) {
            b.c.c.j.t.g gInfo = (b.c.c.j.t.g) info;
            if (gInfo.a.a() != null && gInfo.b.a() != null) {
                int fstVersion = a.f.b.h.b(gInfo.a.a().a("fire-fst"));
                // When a.f.b.h.b returns 0, the header under b.c.c.j.t.g.d is left out.
                if (fstVersion != 0) {
                    headers.h(b.c.c.j.t.g.d, Integer.toString(fstVersion));
                }

                headers.h(b.c.c.j.t.g.e, gInfo.b.a().a());
                b.c.c.d_2 options = gInfo.c_4;
                if (options != null) {
                    String headerValue = options.b_4;
                    // The options header is skipped when options is null or its b_4 string is
                    // empty.
                    if (headerValue.length() != 0) {
                        headers.h(b.c.c.j.t.g.f_3, headerValue);
                    }
                }
            }
        }
        // The headers are complete before the call starts, and the response hook and b(1) follow
        // in that order; remoteListener must be a b.c.c.j.t.a_2.c_2 or the cast on the next line
        // fails.
        call.d(callListener, headers);
        b.c.c.j.t.a_2.c_2 responseObserver = (b.c.c.j.t.a_2.c_2) remoteListener;
        responseObserver.a.a(
                new b.c.a.a.a.l.d.k(
                        responseObserver));
        callSlot[0].b(1);

    }
}
