// Stand-in, test scope: a class of Android 16 that Robolectric's WallpaperManager shadow names in a
// method; android-all of SDK 35 lacks it, and without it WallpaperManager can't load in the tests.
package android.app.wallpaper;

public final class WallpaperDescription {}
