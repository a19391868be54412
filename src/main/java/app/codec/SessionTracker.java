/*
 * One class with three constructors serves several interfaces, and state and helper hold different
 * types depending on the constructor: two AtomicIntegers, a map of two entries plus a shared
 * wd.c_2, or whatever the caller passes. Each method casts these fields to the types it needs, so
 * an object only works through the methods that match how it was built. For example, b needs
 * helper to be an Object[], and zza needs an h1_2 and a Bundle.
 */
package app.codec;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.onesignal.g3_2;
import com.onesignal.w1_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jb.c1_2;
import jb.e1;
import jb.g1_2;
import jb.h1_2;

public final class SessionTracker implements w1.d_2, w3.l_2, g1_2 {

    public final Object state;
    public final Object helper;

    public SessionTracker() {
        this.state = new AtomicInteger();
        this.helper = new AtomicInteger();
    }

    public SessionTracker(d2.a_2 listFactory, w1_2 logger, ki.d_2 timeProvider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logger, "logger");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timeProvider, "timeProvider");
        // The map has exactly two keys, vd.a_2.a and vd.a_2.b, and both entries share the same
        // wd.c_2 built from listFactory; getFirstEntry and getSecondEntry read them.
        this.state = new ConcurrentHashMap<>();
        this.helper = new wd.c_2(listFactory);
        vd.a_2 config = vd.a_2.c;
        ((ConcurrentHashMap<vd.a_2, wd.a_2>) this.state).put(
                vd.a_2.a, new wd.b_2((wd.c_2) this.helper, logger, timeProvider)
        );
        ((ConcurrentHashMap<vd.a_2, wd.a_2>) this.state).put(
                vd.a_2.b, new wd.d_2((wd.c_2) this.helper, logger, timeProvider)
        );
    }

    @Override
    public String p() {
        return (String) this.state;
    }

    public SessionTracker(Object state, Object helper) {
        this.state = state;
        this.helper = helper;
    }

    public wd.a_2 getFirstEntry() {
        ConcurrentHashMap<vd.a_2, wd.a_2> map = (ConcurrentHashMap<vd.a_2, wd.a_2>) this.state;
        vd.a_2 config = vd.a_2.c;
        wd.a_2 entry = map.get(vd.a_2.a);
        // Throws if the key is missing, so this only works on an object made with the
        // three-argument constructor.
        kotlin.jvm.internal.Intrinsics.checkNotNull(entry);
        return entry;
    }

    public List getEntriesFor(g3_2.m_2 entryAction) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entryAction, "entryAction");
        ArrayList list = new ArrayList<>();
        // APP_CLOSE gives an empty list, APP_OPEN gives the second entry followed by the first,
        // and any other action gives only the first entry.
        if (entryAction.equals(g3_2.m_2.APP_CLOSE)) {
            return list;
        }
        wd.a_2 entry;
        if (entryAction.equals(g3_2.m_2.APP_OPEN)) {
            entry = getSecondEntry();
        } else {
            entry = null;
        }
        if (entry != null) {
            list.add(entry);
        }
        list.add(getFirstEntry());
        return list;
    }

    @Override
    public void b(final w1.c_2 statement) {
        Object[] bindArgs = (Object[]) this.helper;
        if (bindArgs == null) {
            return;
        }
        // Binding positions are one-based: for {null, "x", true}, the calls are g1(1), Q(2, "x")
        // and v0(3, 1L). Float and Double both go to f0, the four integer types go to v0, and a
        // Boolean becomes 1 or 0.
        for (int i = 0, size = bindArgs.length; i < size; i++) {
            Object arg = bindArgs[i];
            final int index = i + 1;
            if (arg == null) {
                statement.g1(index);
            } else if (arg instanceof byte[]) {
                statement.B0(index, (byte[]) arg);
            } else if (arg instanceof Float) {
                statement.f0(index, (Float) arg);
            } else if (arg instanceof Double) {
                statement.f0(index, (Double) arg);
            } else if (arg instanceof Long) {
                statement.v0(index, (Long) arg);
            } else if (arg instanceof Integer) {
                statement.v0(index, (Integer) arg);
            } else if (arg instanceof Short) {
                statement.v0(index, (Short) arg);
            } else if (arg instanceof Byte) {
                statement.v0(index, (Byte) arg);
            } else if (arg instanceof String) {
                statement.Q(index, (String) arg);
            } else if (arg instanceof Boolean) {
                statement.v0(index, (Boolean) arg ? 1L : 0L);
            } else {
                // Any other type, such as a Character, stops binding with an exception, and the
                // arguments before it stay bound.
                throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                        + " Supported types: null, byte[], float, double, long, int, short, byte,"
                        + " string");
            }
        }
    }

    @Override
    public w3.c_2 d(w3.i_2 options) {
        return ((w3.l_2) this.helper).d(options);
    }

    @Override
    public boolean e(Object data, File file, w3.i_2 options) {
        y3.v_2 resource = (y3.v_2) data;
        // resource.get() must be a BitmapDrawable; its bitmap and the z3.d_2 in state are wrapped
        // together before the call is delegated to helper.
        return ((w3.l_2) this.helper).e(new f4.d_2(((BitmapDrawable) resource.get()).getBitmap(), (z3.d_2) this.state), file, options);
    }

    public wd.a_2 getSecondEntry() {
        ConcurrentHashMap<vd.a_2, wd.a_2> map = (ConcurrentHashMap<vd.a_2, wd.a_2>) this.state;
        vd.a_2 config = vd.a_2.c;
        wd.a_2 entry = map.get(vd.a_2.b);
        kotlin.jvm.internal.Intrinsics.checkNotNull(entry);
        return entry;
    }

    @Override
    public Object zza() {
        h1_2 manager = (h1_2) this.state;
        Bundle saveInstanceState = (Bundle) this.helper;
        Objects.requireNonNull(manager);
        Integer sessionId = Integer.valueOf(saveInstanceState.getInt("session_id"));
        // A session_id of 0, or one not in manager.e, yields true, and a session whose c.d is 6
        // yields false. Otherwise the result is the negation of m0 applied to c.d and the saved
        // status.
        if (sessionId.intValue() == 0) {
            return true;
        }
        if (!manager.e.containsKey(sessionId)) {
            return true;
        }
        e1 session = (e1) manager.e.get(sessionId);
        if (session.c.d == 6) {
            return false;
        }
        int state = saveInstanceState.getInt(c1_2.K("status", h1_2.d(saveInstanceState)));
        return !b2.a0_2.m0(session.c.d, state);
    }
}
