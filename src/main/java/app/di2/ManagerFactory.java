/*
 * Hands out the AdController from the injected provider unchanged, after failing fast on a null
 * module or a null manager. It creates nothing itself, so the instance's lifetime is set by
 * managerProvider.
 */
package app.di2;

import java.util.Objects;

import javax.inject.Provider;

import app.mirevel.AdController;
import app.admodule.ListFactory;
import kotlin.jvm.internal.Intrinsics;

public final class ManagerFactory implements Provider {
   public final ListFactory module;
   public final Provider<AdController> managerProvider;

   public ManagerFactory(ListFactory module, Provider<AdController> managerProvider) {
      this.module = module;
      this.managerProvider = managerProvider;
   }

   @Override
   public final Object get() {
      ListFactory module = this.module;
      AdController manager = this.managerProvider.get();
      Objects.requireNonNull(module);
      Intrinsics.checkNotNullParameter(manager, "manager");
      return manager;
   }
}
