package scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls take the duration set with setDuration, so that a pager's page changes move at
 * one speed. Until it is set, the pager's own duration is kept.
 */
public class FixedSpeedScroller extends Scroller {
    private int fixedDuration = -1;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        fixedDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, fixedDuration < 0 ? duration : fixedDuration);
    }
}
