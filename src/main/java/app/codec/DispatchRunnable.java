/*
 * Runs one of six callbacks chosen by kind, casting target and argument to the types that branch
 * needs, so the constructor arguments must match the kind. Kinds 0 to 4 each have their own
 * branch, and any other value falls to the default.
 */
package app.codec;

import java.util.Collections;
import java.util.Iterator;

import app.codec.c0_2;
import app.codec.v_2;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                c0_2.d_2 callback = ((v_2) target).a;
                Collections.emptyList();
                callback.a();
            }
            case 1 -> {
                f8.l_2.a_2 dispatcher = (f8.l_2.a_2) target;
                g8.e_2 counters = (g8.e_2) argument;
                f8.l_2 listener = dispatcher.b;
                int ignored = ea.f0_2.a;
                listener.w(counters);
            }
            case 2 -> {
                h8.i_2.a_2 event = (h8.i_2.a_2) target;
                ((h8.i_2) argument).t(event.a, event.b);
            }
            case 3 -> {
                ff.n_2 listener = (ff.n_2) target;
                ug.g_2 pair = (ug.g_2) argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "$enqueuedPair");
                // A null listener is skipped, while a null pair still fails the check above.
                if (listener != null) {
                    listener.e(pair.c());
                }
            }
            case 4 -> {
                af.i0_2 coordinator = (af.i0_2) target;
                we.a_2 download = (we.a_2) argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(coordinator, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(download, "$download");
                // The list in f is walked only while holding the lock on c, and the walk stops at
                // the first element whose a() returns true; download is only null-checked.
                synchronized (coordinator.c) {
                    Iterator iterator = coordinator.f.iterator();
                    while (iterator.hasNext() && !((we.k_2) iterator.next()).a()) {
                    }
                }
            }
            // Any kind other than 0 to 4, for example 5, lands here and calls a() on the listener.
            default -> {
                ff.i_2 listener = (ff.i_2) target;
                we.a_2 download = (we.a_2) argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(download, "$download");
                listener.a();
            }
        }
    }
}
