/*
 * Carries out a deferred promotion display for an activity, and only kind 2 does anything; any
 * other kind makes run return with no effect. The branch first checks that the activity is still
 * alive and stores the current time in the helper's preferences. It then either hands an image
 * request to Glide with a PromotionImageTarget or, when there is no image URL, calls
 * loadImageThenShow directly.
 */
package app.codec;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.promo.PromotionHelper;
import app.promo.PromotionImageTarget;

import com.code.domain.app.model.Promotion;

import java.util.Date;

/**
 * kind selects the branch, and target, argument and extra are cast to the types that branch
 * expects. Kind 2 shows the promotion when its delay is over: the time is recorded, then the image
 * loads and the dialog follows.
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
            case 2 -> {
                PromotionHelper promotionHelper = (PromotionHelper) target;
                Activity activity = (Activity) argument;
                Promotion promotion = (Promotion) extra;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(promotionHelper, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$context");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(promotion, "$promotion");
                // The non-short-circuit | evaluates both checks; if either is true, nothing is
                // recorded or loaded.
                if (!(activity.isDestroyed() | activity.isFinishing())) {
                    // The time, in milliseconds since the epoch, is written before any loading
                    // starts, so it is stored even if the image later fails to load.
                    promotionHelper.getPreferences().edit().putLong("LAST_PROMOTION_TIME_PREF_KEY", new Date().getTime()).apply();
                    if (!TextUtils.isEmpty(promotion.getImageUrl())) {
                        com.bumptech.glide.RequestBuilder<Drawable> load = com.bumptech.glide.Glide.with(activity)
                                .load(promotion.getImageUrl());
                        load.into(new PromotionImageTarget(promotionHelper, activity, promotion));
                    } else {
                        promotionHelper.loadImageThenShow(activity, promotion, null);
                    }
                }
            }
        }
    }
}
