/*
 * This provider holds no state, so one instance serves all callers. It is created when the nested
 * holder class is first initialised.
 */
package prefs;

import javax.inject.Provider;

import app.media.WebViewResultMapper;

/** A new WebViewResultMapper on each get(). */
public final class DataMapperFactory implements Provider {
    @Override
    public final Object get() {
        return new WebViewResultMapper();
    }

    public static final class InstanceHolder {
        public static final DataMapperFactory INSTANCE = new DataMapperFactory();
    }
}
