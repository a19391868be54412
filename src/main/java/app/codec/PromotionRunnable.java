package app.codec;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.promo.PromotionHelper;
import app.promo.PromotionImageTarget;

import com.chartboost.sdk.impl.m0_2;
import com.code.domain.app.model.Promotion;

import d8.q0_2;

import java.util.ArrayList;
import java.util.Date;

import app.codec.c0_2;
import app.codec.v_2;
import app.codec.w_2;

/**
 * kind selects the branch, and target, argument and extra are cast to the types that branch
 * expects. The promotion's branch (kind 2) stands in app.promo.PromotionShowTask.
 */
public final class PromotionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public PromotionRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                v_2 interceptor = (v_2) target;
                w1.d_2 query = (w1.d_2) argument;
                w_2 program = (w_2) extra;
                c0_2.d_2 callback = interceptor.a;
                // p() runs on the query before the interceptor's callback.
                query.p();
                ArrayList arrayList = program.a;
                callback.a();
            }
            case 1 -> {
                m0_2.a((m0_2) target, (com.chartboost.sdk.impl.l_2) argument, (Context) extra);
            }
            case 3 -> {
                f8.l_2.a_2 dispatcher = (f8.l_2.a_2) target;
                q0_2 format = (q0_2) argument;
                g8.h_2 evaluation = (g8.h_2) extra;
                f8.l_2 listener = dispatcher.b;
                int ignored = ea.f0_2.a;
                // n() is called before the format and evaluation are passed to f.
                listener.n();
                dispatcher.b.f(format, evaluation);
            }
            default -> {
                o9.c_2 holder = (o9.c_2) target;
                String value = (String) argument;
                o9.b_2 source = (o9.b_2) extra;
                o9.j_2.b_2 state = (o9.j_2.b_2) ((r3.e_2) holder.a).b;
                // The value is stored on state whether or not source has an entry.
                state.a = value;
                o9.l_2.a_2 entry = source.j();
                // Only a non-null entry is put in the registry under source.f() and sets the h
                // field. state.b.h() runs either way.
                if (entry != null) {
                    o9.h_2 registry = state.b.a;
                    int key = source.f();
                    registry.h.b.put(key, entry);
                    state.b.h = true;
                }
                state.b.h();
            }
        }
    }
}
