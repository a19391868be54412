/*
 * For caseIndex 0, builds an AdCacheController from AdSettings, as AdSettingsProvider does. For
 * any other value, picks one of six payload or token source implementations by searching the
 * include_services string resource of the given Context. A new object is made on every get(). The
 * payload is a ListFactory in case 0 and a DelayedExecutor otherwise.
 */
package app.di2;

import android.content.Context;

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.Objects;

import javax.inject.Provider;

import app.admodule.ListFactory;
import app.ads.AdSettings;
import app.ads2.AdCacheController;
import app.media2.EncryptedPayloadProvider;
import app.media2.FallbackPayloadProvider;
import app.media2.SecondaryPayloadProvider;
import app.media2.StaticTokenSourceA;
import app.media2.StaticTokenSourceB;
import app.media2.TertiaryPayloadProvider;
import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ServiceSelectorProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Object payload;
   public final Provider provider;

   public ServiceSelectorProvider(Object payload, Provider provider, int caseIndex) {
      this.caseIndex = caseIndex;
      this.payload = payload;
      this.provider = provider;
   }

   @Override
   public final Object get() {
      Object selected;
      switch (this.caseIndex) {
         case 0:
            ListFactory module = (ListFactory)this.payload;
            AdSettings adSettings = (AdSettings)this.provider.get();
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(adSettings, "adSettings");
            // Returns directly, so selected is assigned only on the default path.
            return new AdCacheController(adSettings);
         default:
            DelayedExecutor delayedExecutor = (DelayedExecutor)this.payload;
            // The Context provider is called before the DelayedExecutor null check.
            Context context = (Context)this.provider.get();
            Objects.requireNonNull(delayedExecutor);
            Intrinsics.checkNotNullParameter(context, "context");
            // The build's include_services resource decides which implementation is used.
            String includeServices = context.getString(R.string.include_services);
            Intrinsics.checkNotNullExpressionValue(includeServices, "context.getString(R.string.include_services)");
            // The tests run in a fixed order and the first match wins, case-sensitively. A value
            // containing both "tiktok" and "reddit" yields TertiaryPayloadProvider, and "Reddit"
            // matches none of the tests.
            if (StringsKt.contains(includeServices, "reddit", false)) {
               selected = new TertiaryPayloadProvider();
            } else if (StringsKt.contains(includeServices, "booyah", false)) {
               selected = new EncryptedPayloadProvider();
            } else if (StringsKt.contains(includeServices, "tiktok", false)) {
               selected = new StaticTokenSourceA();
            } else if (StringsKt.contains(includeServices, "nimotv", false)) {
               selected = new FallbackPayloadProvider();
            } else if (StringsKt.contains(includeServices, "omlet", false)) {
               selected = new SecondaryPayloadProvider();
            } else {
               // Reached when none of the five names occurs in the resource.
               selected = new StaticTokenSourceB();
            }
      }

      return selected;
   }
}
