/*
 * For caseIndex 0, returns RxJava's shared I/O Scheduler. For any other value, returns a new
 * SocialService built from the PinterestDependencies that the payload provider supplies.
 */
package app.di2;

import java.util.Objects;

import javax.inject.Provider;

import app.media.extract.PinterestDependencies;
import app.social.service.SocialService;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class IoSchedulerProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Object payload;

   public IoSchedulerProvider(Object payload, int caseIndex) {
      this.caseIndex = caseIndex;
      this.payload = payload;
   }

   @Override
   public final Object get() {
      Object result;
      switch (this.caseIndex) {
         case 0:
            // A payload that is not an app.di.ThreadModule throws ClassCastException, and a null
            // one throws NullPointerException. Schedulers.io() returns the same shared scheduler
            // on every call.
            Objects.requireNonNull((app.di.ThreadModule) this.payload);
            Scheduler scheduler = Schedulers.io();
            Intrinsics.checkNotNullExpressionValue(scheduler, "io()");
            result = scheduler;
            break;
         default:
            result = new SocialService((PinterestDependencies)((Provider)this.payload).get());
      }

      return result;
   }
}
