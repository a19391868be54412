package com.tiktokio.tiktokdownloader.tiktokvideodownloader;

/** The build's constants, as the Android build writes them for this app. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tiktokio.tiktokdownloader.tiktokvideodownloader";
    public static final int VERSION_CODE = 202207220;
    public static final String VERSION_NAME = "22.7.22";
}
