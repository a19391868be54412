/*
 * Supplies a new AdLoader2 on each get(), built from the AdSettings returned by the injected
 * provider after the module and the settings are null-checked.
 */
package app.di2;

import java.util.Objects;

import javax.inject.Provider;

import app.admodule.ListFactory;
import app.ads.AdSettings;
import app.ads2.AdLoader2;
import kotlin.jvm.internal.Intrinsics;

public final class AdConfigProvider implements Provider {
   public final ListFactory module;
   public final Provider<AdSettings> adSettingsProvider;

   public AdConfigProvider(ListFactory module, Provider<AdSettings> adSettingsProvider) {
      this.module = module;
      this.adSettingsProvider = adSettingsProvider;
   }

   @Override
   public final Object get() {
      ListFactory module = this.module;
      // The settings provider is called before the module check, so a null module fails only after
      // the settings have been obtained.
      AdSettings adSettings = this.adSettingsProvider.get();
      Objects.requireNonNull(module);
      Intrinsics.checkNotNullParameter(adSettings, "adSettings");
      return new AdLoader2(adSettings);
   }
}
