/*
 * Holds one PaySession per calling process id in a static map. Every access is synchronized on the
 * class, getSession returns null for an id with no session, and putSession replaces any earlier
 * session for that id.
 */
package com.zenbevio.cardprint;

import android.util.SparseArray;

import com.zenbevio.model.PaySession;

/**
 * The pay sessions, one per calling process id.
 */
public class PaySessions {

    private static final SparseArray<PaySession> sessions = new SparseArray<PaySession>();

    public static synchronized PaySession getSession(int pid) {
        return sessions.get(pid);
    }

    public static synchronized void putSession(int pid, PaySession session) {
        sessions.put(pid, session);
    }

    public static synchronized void removeSession(int pid) {
        sessions.remove(pid);
    }

    public static synchronized void clear() {
        sessions.clear();
    }
}
