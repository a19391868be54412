/*
 * Provider that returns a new DataUtils on every get(). The nested holder keeps one shared
 * provider instance.
 */
package app.download.provider;

import javax.inject.Provider;

public final class InstanceProvider implements Provider {


  @Override
  public final Object get() {
    return new DataUtils();
  }

  public static final class SingletonHolder {

    public static final InstanceProvider INSTANCE = new InstanceProvider();
  }
}
