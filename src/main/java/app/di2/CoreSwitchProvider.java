/*
 * Passes one dependency through after null checks, or builds the app's default SharedPreferences
 * from a Context. The payload's expected type depends on caseIndex: ListFactory for 0,
 * app.di.ThreadModule for 1 and DelayedExecutor otherwise. A mismatch throws ClassCastException at
 * the cast. The class stores nothing between calls, so any reuse of the returned object comes from
 * the inner provider or the preferences manager.
 */
package app.di2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import javax.inject.Provider;

import app.mirevel.AppAdSettings;
import app.admodule.ListFactory;
import app.executor.PostExecutionThread;
import db.DelayedExecutor;
import kotlin.jvm.internal.Intrinsics;

/**
 * caseIndex 0 returns AppAdSettings and 1 returns the PostExecutionThread. Any other value builds
 * SharedPreferences. The first two return the provider's object unchanged.
 */
public final class CoreSwitchProvider implements Provider {
   // Selects which binding get() builds.
   public final int caseIndex;
   public final Object payload;
   public final Provider provider;

   /**
    * caseIndex is taken as given. Any value besides 0 and 1, negatives included, selects the
    * SharedPreferences branch.
    */
   public CoreSwitchProvider(Object payload, Provider provider, int caseIndex) {
      this.caseIndex = caseIndex;
      this.payload = payload;
      this.provider = provider;
   }

   @Override
   public final Object get() {
      switch (this.caseIndex) {
         case 0: {
            ListFactory module = (ListFactory) this.payload;
            AppAdSettings adSettings = (AppAdSettings) this.provider.get();
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(adSettings, "adSettings");
            return adSettings;
         }
         case 1: {
            app.di.ThreadModule module = (app.di.ThreadModule) this.payload;
            PostExecutionThread uiThread = (PostExecutionThread) this.provider.get();
            // The thread provider is invoked before the module check. A null payload passes the
            // cast and then throws NullPointerException here.
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(uiThread, "uiThread");
            return uiThread;
         }
         default: {
            DelayedExecutor module = (DelayedExecutor) this.payload;
            Context context = (Context) this.provider.get();
            Objects.requireNonNull(module);
            Intrinsics.checkNotNullParameter(context, "context");
            // Default shared preferences of the app, private mode.
            SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(context)");
            return sharedPreferences;
         }
      }
   }
}
