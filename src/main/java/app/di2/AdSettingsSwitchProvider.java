/*
 * Builds either a BannerAds, through the ListFactory constructor, or a PromotionHelper, through
 * the two-Provider constructor. Each is built from the injected AdSettings, and every get()
 * returns a new instance.
 */
package app.di2;

import android.content.SharedPreferences;

import java.util.Objects;

import javax.inject.Provider;

import app.admodule.ListFactory;
import app.ads.AdSettings;
import app.ads2.BannerAds;
import app.promo.PromotionHelper;
import kotlin.jvm.internal.Intrinsics;

public final class AdSettingsSwitchProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Object payload;
   public final Provider provider;

   public AdSettingsSwitchProvider(ListFactory payload, Provider provider) {
      this.caseIndex = 0;
      this.payload = payload;
      this.provider = provider;
   }

   /**
    * The arguments are swapped into the fields. The first, the AdSettings provider, goes to
    * provider, and the second, the SharedPreferences provider, goes to payload.
    */
   public AdSettingsSwitchProvider(Provider payload, Provider provider) {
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
            return new BannerAds(adSettings);
         }
         default: {
            AdSettings adSettings = (AdSettings) this.provider.get();
            PromotionHelper helper = new PromotionHelper(adSettings);
            // The preferences field is set only after the constructor returns, so
            // PromotionHelper's constructor sees it unset. The AdSettings provider is also called
            // before the preferences provider.
            helper.preferences = (SharedPreferences) ((Provider) this.payload).get();
            return helper;
         }
      }
   }
}
