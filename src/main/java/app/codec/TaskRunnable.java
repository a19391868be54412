package app.codec;

import android.widget.FrameLayout;

import com.code.app.sheetview.SheetView;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

/**
 * kind selects the branch, and target is cast to the type that branch expects: kind 1 gives a
 * shown sheet its rounded background again (after it is laid out anew).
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
            case 1 -> {
                SheetView this$0 = (SheetView) this.target;
                SheetView.Companion companion = SheetView.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Each view lookup is null-checked, so a missing sheetBackground is skipped. The
                // background is cleared before the rounded inset drawable is set.
                FrameLayout frameLayout = (FrameLayout) this$0.findCachedView(R.id.sheetBackground);
                if (frameLayout != null) {
                    frameLayout.setBackground(null);
                }
                FrameLayout frameLayout2 = (FrameLayout) this$0.findCachedView(R.id.sheetBackground);
                if (frameLayout2 != null) {
                    frameLayout2.setBackgroundResource(R.drawable.bg_bottom_sheet_rounded_inset);
                }
            }
        }
    }
}
