package app.codec;

import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.code.app.sheetview.SheetView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import d8.u1_2;

import java.util.Collections;

import app.codec.c0_2;
import app.codec.v_2;

/**
 * kind selects the branch, and target is cast to the type that branch expects. The sheet's branch
 * (kind 1) stands in com.code.app.sheetview.SheetRoundedBackground.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                c0_2.d_2 callback = ((v_2) this.target).a;
                Collections.emptyList();
                callback.a();
            }
            case 2 -> {
                gh.a_2 tmp0 = (gh.a_2) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
                tmp0.e();
            }
            case 3 -> {
                u1_2 task = (u1_2) this.target;
                int ignored = u1_2.b_2.b;
                task.e();
            }
            case 4 -> {
                o9.j_2.a((o9.j_2) this.target);
            }
            case 5 -> {
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                if (firebaseMessaging.g.b()) {
                    firebaseMessaging.g();
                }
            }
            case 6 -> {
                cd.b0 queue = (cd.b0) this.target;
                // Holding the lock on queue.d keeps the list stable while it is joined. Every item
                // is followed by queue.c, the last one too, so items a and b with separator ","
                // are stored as "a,b,".
                synchronized (queue.d) {
                    SharedPreferences.Editor edit = queue.a.edit();
                    String key = queue.b;
                    StringBuilder sb = new StringBuilder();
                    for (String item : queue.d) {
                        sb.append(item);
                        sb.append(queue.c);
                    }
                    // commit blocks this thread until the write finishes, unlike apply.
                    edit.putString(key, sb.toString()).commit();
                }
            }
            default -> {
                ff.n_2 callback = (ff.n_2) this.target;
                // A null callback drops the ENQUEUE_NOT_SUCCESSFUL report.
                if (callback != null) {
                    callback.e(we.c_2.ENQUEUE_NOT_SUCCESSFUL);
                }
            }
        }
    }
}
