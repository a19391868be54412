/*
 * Builds one of two objects, chosen by which constructor made the provider: given a ListFactory it
 * builds an InterstitialAds from the injected AdSettings, and given two Providers it builds an
 * AppConfigHolder from a Context and an AppConfig. Every get() call constructs a new object.
 */
package app.di2;

import android.content.Context;

import java.util.Objects;

import javax.inject.Provider;

import app.admodule.ListFactory;
import app.ads.AdSettings;
import app.ads2.InterstitialAds;
import app.config.AppConfig;
import app.download.provider.AppConfigHolder;
import kotlin.jvm.internal.Intrinsics;

public final class AdAndContextProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Object payload;
   public final Provider provider;

   public AdAndContextProvider(ListFactory payload, Provider provider) {
      this.caseIndex = 0;
      this.payload = payload;
      this.provider = provider;
   }

   /**
    * The arguments are swapped into the fields. The first, which supplies the Context, is stored
    * in provider, and the second, which supplies the AppConfig, is stored in payload.
    */
   public AdAndContextProvider(Provider payload, Provider provider) {
      this.caseIndex = 1;
      this.provider = payload;
      this.payload = provider;
   }

   @Override
   public final Object get() {
      switch (this.caseIndex) {
         case 0: {
            ListFactory module = (ListFactory) this.payload;
            AdSettings adSettings = (AdSettings) this.provider.get();
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(adSettings, "adSettings");
            return new InterstitialAds(adSettings);
         }
         default: {
            Context context = (Context) this.provider.get();
            AppConfig config = (AppConfig) ((Provider) this.payload).get();
            return new AppConfigHolder(context, config);
         }
      }
   }
}
