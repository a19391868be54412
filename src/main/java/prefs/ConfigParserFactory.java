/*
 * This provider has no fields, so one instance can serve every caller. The nested holder creates
 * that shared instance when the holder class is first initialised.
 */
package prefs;

import javax.inject.Provider;

import app.media.InstagramMediaMapper;

/** A new InstagramMediaMapper on each get(). */
public final class ConfigParserFactory implements Provider {
    @Override
    public final Object get() {
        return new InstagramMediaMapper();
    }

    public static final class InstanceHolder {
        public static final ConfigParserFactory INSTANCE = new ConfigParserFactory();
    }
}
