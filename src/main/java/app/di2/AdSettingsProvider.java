/*
 * Supplies a new AdCacheController on each get(), built from the injected AdSettings.
 * ServiceSelectorProvider's case 0 builds the same object the same way.
 */
package app.di2;

import java.util.Objects;

import javax.inject.Provider;

import app.admodule.ListFactory;
import app.ads.AdSettings;
import app.ads2.AdCacheController;
import kotlin.jvm.internal.Intrinsics;

public final class AdSettingsProvider implements Provider {
   public final ListFactory module;
   public final Provider<AdSettings> adSettingsProvider;

   public AdSettingsProvider(ListFactory module, Provider<AdSettings> adSettingsProvider) {
      this.module = module;
      this.adSettingsProvider = adSettingsProvider;
   }

   @Override
   public final Object get() {
      ListFactory module = this.module;
      AdSettings adSettings = this.adSettingsProvider.get();
      Objects.requireNonNull(module);
      // Fails with an exception naming adSettings when the provider returns null, before any
      // controller is built.
      Intrinsics.checkNotNullParameter(adSettings, "adSettings");
      return new AdCacheController(adSettings);
   }
}
