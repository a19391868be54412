/*
 * Static helpers for screens and file output. They launch share, browse and feedback intents,
 * turning launch failures into a toast and a log entry. They build a Context adjusted for locale
 * and night mode from the default SharedPreferences, and open or size output files either directly
 * or through a ContentResolver descriptor. Theme state lives only in preferences:
 * changeNightModeTheme flips the flag that isNightModeEnabled, getNightMode and wrapContext read,
 * and isNightTimeRange narrows it to a clock window. The file-name helpers turn a URL, a
 * Content-Disposition header and a mime type into a name, strip characters and pick a numbered
 * name that does not clash; they are instance methods reached through INSTANCE, and checked I/O
 * failures escape unchecked through sneakyThrow.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import com.code.domain.app.model.AppConfig;
import com.google.gson.internal.ObjectConstructor;

import storage.WritableFile;
import storage.ParcelFileWritable;
import storage.RandomAccessWritable;
import storage.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import androidx.core.os.ConfigurationCompat;
import androidx.preference.PreferenceManager;

import app.download.provider.AppConfigHolder;
import logging.Logger;
import kotlin.jvm.internal.Intrinsics;
import http.HeaderParsers;

public final class AppUtils implements ObjectConstructor {

    public static AppUtils current;
    /**
     * Singleton instance; the name, extension and stack-trace helpers below are instance methods
     * and need one to be called.
     */
    public static final AppUtils INSTANCE = new AppUtils();

    /**
     * Opens a chooser for a plain-text share whose body is the share_app_text string filled with a
     * display name and a link. A non-empty update URL from the app config replaces the built-in
     * link. A missing handler and any other exception each show their own short toast and are
     * logged rather than propagated.
     */
    public static void shareApp(Activity activity) {
        try {
            String shareUrl = "https://play.google.com/store/apps/details?id=com.tiktokio.tiktokdownloader.tiktokvideodownloader&referrer=utm_source%3Dusers_social%26utm_medium%3Dshare";
            AppConfigHolder.AppConfigEditor appConfigEditor = AppConfigHolder.EDITOR;
            AppConfig appConfig = AppConfigHolder.CONFIG;
            if (!TextUtils.isEmpty(appConfig.getUpdateUrl())) {
                shareUrl = appConfig.getUpdateUrl();
                Intrinsics.checkNotNull(shareUrl);
            }
            String appName = activity.getString(R.string.app_name);
            Intrinsics.checkNotNullExpressionValue(appName, "activity.getString(R.string.app_name)");
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", appName + " - Read Manga Free");
            intent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.share_app_text, "Tikker Downloader", shareUrl));
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_no_activity_handler), 0).show();
            Logger.INSTANCE.logThrowable(e);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_general), 0).show();
            Logger.INSTANCE.logThrowable(e);
        }
    }

    /**
     * Does nothing for a null activity or an empty URL; otherwise fires ACTION_VIEW on the parsed
     * URI and, as in shareApp, turns a missing handler or other exception into a toast plus a log
     * entry.
     */
    public static void openUrl(Activity activity, String webUrl) {
        // A null webUrl fails here with an exception before the emptiness test; only an empty
        // string takes the quiet return.
        Intrinsics.checkNotNullParameter(webUrl, "webUrl");
        if (activity == null || TextUtils.isEmpty(webUrl)) {
            return;
        }
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(webUrl)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_no_activity_handler), 0).show();
            Logger.INSTANCE.logThrowable(e);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_general), 0).show();
            Logger.INSTANCE.logThrowable(e);
        }
    }

    public static Context wrapContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The language tag is the stored preference, or the device's first locale when none is
        // stored.
        Locale forLanguageTag = Locale.forLanguageTag(getDefaultLanguage(context));
        // This also sets the process-wide default locale, which changes every later default-locale
        // format call; formatFileSize passes Locale.US and is unaffected.
        Locale.setDefault(forLanguageTag);
        Resources resources = context.getResources();
        // The copy leaves the resources' own Configuration untouched while the night bits and
        // locale are changed.
        Configuration configuration = new Configuration(resources.getConfiguration());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Replace the night-mode bits of uiMode with the stored preference
        configuration.uiMode = (configuration.uiMode & (-49)) | (sharedPreferences.getBoolean(context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode), false) ? 32 : 16);
        configuration.setLocale(forLanguageTag);
        // A new Context is returned; the locale and night flag take effect only where the caller
        // uses it in place of the original.
        Context createConfigurationContext = context.createConfigurationContext(configuration);
        Intrinsics.checkNotNullExpressionValue(createConfigurationContext, "context.createConfigurationContext(config)");
        return createConfigurationContext;
    }

    /**
     * Makes sure the file exists and, for a positive size, has exactly j bytes via
     * RandomAccessFile.setLength, which can grow or cut it. A size of zero or less only creates
     * the file. Failures while setting the length are wrapped as IOException with message
     * file_allocation_error, and every throwable leaves through sneakyThrow unchecked.
     */
    public static void preallocate(File file, long j) {
        try {
            if (!file.exists()) {
                FileUtils.createFile(file);
            }
            // Skips the open when the size already matches, e.g. an existing 4096-byte file asked
            // for 4096.
            if (file.length() == j) {
                return;
            }
            if (j > 0) {
                try {
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    try {
                        randomAccessFile.setLength(j);
                    } finally {
                        randomAccessFile.close();
                    }
                } catch (Exception e) {
                    throw new IOException("file_allocation_error", e);
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Appends i question marks separated by commas, e.g. i = 3 gives ?,?,?; zero or a negative
     * count appends nothing.
     */
    public static void appendPlaceholders(StringBuilder sb, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            sb.append("?");
            // The comma goes after every mark but the last, so there is no trailing separator.
            if (i2 < i - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * When z is true and the path is taken, tries name (1).ext, name (2).ext and so on in the same
     * directory until one is free, e.g. /d/a.mp4 with a (1).mp4 also present becomes /d/a (2).mp4.
     * The chosen file is created and its absolute path returned. With z false the given path is
     * created as is and returned unchanged, even if relative.
     */
    public static String getUniqueFilePath(String filePath, boolean z) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        if (z) {
            File file = new File(filePath);
            if (file.exists()) {
                String parentDir = file.getParent() + "/";
                String extension = FilesKt.getExtension(file);
                String baseName = FilesKt.getNameWithoutExtension(file);
                int i = 0;
                while (file.exists()) {
                    i++;
                    // Names without an extension get no dot, so /d/notes becomes /d/notes (1).
                    file = new File(parentDir + (baseName + " (" + i + ")") + (extension.length() > 0 ? "." + extension : ""));
                }
            }
            FileUtils.createFile(file);
            String absolutePath = file.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "{\n        getIncremented\u2026ePath).absolutePath\n    }");
            return absolutePath;
        }
        FileUtils.createFile(new File(filePath));
        return filePath;
    }

    /**
     * Divides by 1024 per unit and picks the largest unit whose value is at least 1, with one
     * decimal: 1536 gives 1.5 KB, 1048576 gives 1.0 MB, 500 gives 500 B. A negative size gives na.
     */
    public static String formatFileSize(long j) {
        String format;
        if (j < 0) {
            return "na";
        }
        float f = j / 1024.0f;
        float f2 = f / 1024.0f;
        float f3 = f2 / 1024.0f;
        if (f3 >= 1.0f) {
            // Locale.US keeps the decimal separator a dot whatever default locale wrapContext may
            // have set.
            Locale locale = Locale.US;
            format = String.format(locale, "%.1f GB", f3);
        } else if (f2 >= 1.0f) {
            Locale locale2 = Locale.US;
            format = String.format(locale2, "%.1f MB", f2);
        } else if (f >= 1.0f) {
            Locale locale3 = Locale.US;
            format = String.format(locale3, "%.1f KB", f);
        } else {
            Locale locale4 = Locale.US;
            format = String.format(locale4, "%d B", j);
        }
        return format;
    }

    /**
     * Returns the stored language tag, or the tag of the device's first configured locale when no
     * preference is saved. The fixed-string test on entry is false, so the preference path is
     * always taken; en-US is returned only if reading it throws, and that throwable is logged.
     */
    public static String getDefaultLanguage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (!"tiktok".contains("_kc")) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                String languageTag = ConfigurationCompat.getLocales(configuration).get(0).toLanguageTag();
                String string = context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_default_language);
                String savedLanguage = sharedPreferences.getString(string, languageTag);
                Intrinsics.checkNotNull(savedLanguage);
                return savedLanguage;
            } catch (Throwable th) {
                Logger.INSTANCE.logThrowable(th);
            }
        }
        return "en-US";
    }

    /**
     * Returns 2 when the night flag is on and either the time-range option is off or the clock
     * lies inside the range, and 1 otherwise, including for a null context. For example, flag on,
     * range on, default range 18:00 to 05:00, at 12:00 gives 1.
     */
    public static int getNightMode(Context context) {
        if (context == null) {
            return 1;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean nightModeEnabled = isNightModeEnabled(context);
        boolean z = sharedPreferences.getBoolean(context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode_use_time_range), false);
        return (!nightModeEnabled || (z && !isNightTimeRange(context))) ? 1 : 2;
    }

    /**
     * Opens an output stream on the raw descriptor and hands both the stream and the
     * ParcelFileDescriptor to ParcelFileWritable.
     */
    public static WritableFile wrapDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Intrinsics.checkNotNullExpressionValue(fileDescriptor, "parcelFileDescriptor.fileDescriptor");
        FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor);
        return new ParcelFileWritable(fileOutputStream, parcelFileDescriptor);
    }

    /**
     * Opens an existing file for read-write random access. It does not create one: a missing file
     * raises FileNotFoundException naming the canonical path, thrown unchecked through
     * sneakyThrow.
     */
    public static WritableFile openRandomAccess(File file) {
        try {
            if (!file.exists()) {
                throw new FileNotFoundException(file.getCanonicalPath() + " file_not_found");
            }
            return new RandomAccessWritable(new RandomAccessFile(file, "rw"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Chooses how to open filePath for writing. A plain path goes to openRandomAccess, and a
     * content URI goes through the ContentResolver in rw mode. A file URI uses direct access when
     * the file exists and is writable, and falls back to the resolver otherwise. Any other scheme,
     * a missing scheme or a null descriptor ends in FileNotFoundException, raised unchecked.
     */
    public static WritableFile openForWrite(String filePath, ContentResolver cr) {
        try {
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            boolean isUri = FileUtils.isUri(filePath);
            if (!isUri) {
                return openRandomAccess(new File(filePath));
            }
            Uri parse = Uri.parse(filePath);
            Intrinsics.checkNotNullExpressionValue(parse, "parse(filePath)");
            String scheme = parse.getScheme();
            if (scheme == null) {
                throw new FileNotFoundException(parse + " file_not_found");
            }
            int hashCode = scheme.hashCode();
            String notFound = "file_not_found";
            // 3143036 is "file".hashCode(), 951530617 is "content".hashCode()
            if (hashCode != 3143036) {
                // The equals call guards against another scheme that happens to share the hash.
                if (hashCode == 951530617 && scheme.equals("content")) {
                    ParcelFileDescriptor openFileDescriptor = cr.openFileDescriptor(parse, "rw");
                    if (openFileDescriptor != null) {
                        return wrapDescriptor(openFileDescriptor);
                    }
                    throw new FileNotFoundException(parse + " " + notFound);
                }
                throw new FileNotFoundException(parse + " " + notFound);
            } else if (!scheme.equals("file")) {
                throw new FileNotFoundException(parse + " " + notFound);
            } else {
                File file = new File(parse.getPath());
                // Direct access needs both existence and write permission; a file URI pointing at
                // a read-only file goes to the resolver instead.
                if (file.exists() && file.canWrite()) {
                    return openRandomAccess(file);
                }
                ParcelFileDescriptor fileDescriptor = cr.openFileDescriptor(parse, "rw");
                if (fileDescriptor != null) {
                    return wrapDescriptor(fileDescriptor);
                }
                throw new FileNotFoundException(parse + " " + notFound);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Compares the current time of day, in minutes since midnight, with a stored start and end
     * that default to 18:00 and 05:00; both ends count as inside.
     */
    public static boolean isNightTimeRange(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String startHourKey = context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode_time_range_start_hour);
        int startHour = sharedPreferences.getInt(startHourKey, 18);
        String startMinuteKey = context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode_time_range_start_minute);
        int startMinute = sharedPreferences.getInt(startMinuteKey, 0);
        String endHourKey = context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode_time_range_to_hour);
        int endHour = sharedPreferences.getInt(endHourKey, 5);
        String endMinuteKey = context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode_time_range_to_minute);
        int endMinute = sharedPreferences.getInt(endMinuteKey, 0);
        // Start in minutes, e.g. the default 18:00 gives 1080; the end default of 05:00 gives 300.
        int totalMinutes = (startHour * 60) + startMinute;
        Calendar date = Calendar.getInstance();
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, so 02:30 gives 150
        // minutes.
        int hourOfDay = date.get(11);
        int minute = date.get(12);
        int hourMinutes = hourOfDay * 60;
        int nowMinutes = minute + hourMinutes;
        int endMinutes = (endHour * 60) + endMinute;
        // A range that does not pass midnight, such as 08:00 to 17:00, holds only the times
        // between its ends.
        if (totalMinutes <= endMinutes) {
            // Equal start and end make a one-minute window, e.g. 22:00 to 22:00 holds only 22:00.
            return totalMinutes <= nowMinutes && nowMinutes <= endMinutes;
        }
        // Otherwise the range wraps past midnight and holds the times after the start or before
        // the end. With 18:00 to 05:00, 02:00 (120) is inside because 120 <= 300, while 12:00
        // (720) is not.
        return totalMinutes <= nowMinutes || nowMinutes <= (endHour * 60) + endMinute;
    }

    /**
     * Lets the activity fade out and in when it is recreated for a new theme.
     */
    public static void prepareThemeChange(Activity activity) {
        activity.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
    }

    /**
     * Turns the night mode setting over and recreates the activity behind context, so that it
     * starts again with the theme that getNightMode now gives.
     */
    public static void changeNightModeTheme(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // recreated activity already reads the flipped value.
        sharedPreferences.edit().putBoolean(context.getString(R.string.pref_key_theme_night_mode), !isNightModeEnabled(context)).apply();
        if (context instanceof Activity) {
            // A context that is not an Activity gets the preference change but no recreation.
            prepareThemeChange((Activity) context);
            ((Activity) context).recreate();
        }
    }

    /**
     * Reads the stored night flag, false when never set; wrapContext and changeNightModeTheme use
     * the same key.
     */
    public static boolean isNightModeEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_theme_night_mode), false);
    }

    /**
     * Sets the title from the activity's own manifest label resource. A label of 0 means none was
     * given, so the current title stays. A lookup failure is logged and the title is left alone.
     */
    public static void setActivityTitle(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        try {
            int labelRes = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 128).labelRes;
            if (labelRes != 0) {
                activity.setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.INSTANCE.logThrowable(e);
        }
    }

    /**
     * Opens an email chooser addressed to the app_email string, with the app name plus Feedback as
     * subject. The body starts with blank lines for the user's text, followed by the OS release,
     * fixed app version text, brand, model, manufacturer and the real display size such as
     * 1080x2400. Launch failures become a toast and a log entry.
     */
    public static void sendFeedback(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intrinsics.checkNotNullExpressionValue(appName, "activity.getString(R.string.app_name)");
        String email = activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.app_email);
        Intrinsics.checkNotNullExpressionValue(email, "activity.getString(R.string.app_email)");

        StringBuilder builder = new StringBuilder("\n\n\n-----------------------------\nPlease don't remove this information\n Device OS: Android \n Device OS version: ").append(Build.VERSION.RELEASE).append("\n App Version: 22.7.22\n App Version Code: 202207220\n Device Brand: ").append(Build.BRAND).append("\n Device Model: ").append(Build.MODEL).append("\n Device Manufacturer: ").append(Build.MANUFACTURER).append("\nDisplay Size: ");
        DisplayMetrics widthMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size including system bars; width and height
        // come from two separate reads of it.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(widthMetrics);
        StringBuilder sizeBuilder = builder.append(widthMetrics.widthPixels).append('x');
        DisplayMetrics heightMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(heightMetrics);
        String deviceInfo = sizeBuilder.append(heightMetrics.heightPixels).toString();
        Intent intent = new Intent("android.intent.action.SEND");
        // The message/rfc822 type narrows the chooser to apps that accept an email message.
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{email});

        intent.putExtra("android.intent.extra.SUBJECT", appName + " Feedback");
        intent.putExtra("android.intent.extra.TEXT", deviceInfo);
        try {
            Intent createChooser = Intent.createChooser(intent, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.choose_email_client));
            activity.startActivity(createChooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_no_activity_handler), 0).show();
            Logger.INSTANCE.logThrowable(e);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_general), 0).show();
            Logger.INSTANCE.logThrowable(e);
        }
    }

    public static final int[] elevationAttrs = {R.attr.elevation};

    // Collapses repeated frame sequences, keeping at most 10 repetitions of each
    public StackTraceElement[] compressStackTrace(StackTraceElement[] stackTraceElements) {
        // The map holds, per frame, the last index where that frame was kept or started a matched
        // block. On meeting a known frame, the distance back to it is a candidate period, and the
        // block from there is compared with the next block of the same length.
        HashMap stackCache = new HashMap();
        StackTraceElement[] compressedStack = new StackTraceElement[stackTraceElements.length];
        int usedLength = 0;
        int stackRepeatCount = 1;
        int i = 0;
        // With frames A B A B A B, index 2 sees A at 0, giving period 2; A B at 0 matches A B at
        // 2, so the block is copied and i jumps to 4, and the same happens at 4. All six frames
        // are kept and the input is returned. Repeats are dropped only after ten occurrences of a
        // block.
        while (i < stackTraceElements.length) {
            StackTraceElement element = stackTraceElements[i];
            Integer stackCacheIndex = (Integer) stackCache.get(element);
            if (stackCacheIndex != null) {
                int cacheIndex = stackCacheIndex;
                int seqLength = i - cacheIndex;
                boolean sequenceMatched = true;
                // A block that would run past the end cannot repeat in full and counts as no
                // match.
                if (i + seqLength <= stackTraceElements.length) {
                    for (int j = 0; j < seqLength; j++) {
                        if (!stackTraceElements[cacheIndex + j].equals(stackTraceElements[i + j])) {
                            sequenceMatched = false;
                            break;
                        }
                    }
                } else {
                    sequenceMatched = false;
                }
                if (sequenceMatched) {
                    int runLength = i - stackCacheIndex;
                    if (stackRepeatCount < 10) {
                        System.arraycopy(stackTraceElements, i, compressedStack, usedLength, runLength);
                        usedLength += runLength;
                        stackRepeatCount++;
                    }
                    // Only the block's first frame moves its map entry forward, so the next check
                    // measures the period from this copy.
                    stackCache.put(element, i);
                    i += runLength - 1;
                    i++;
                    continue;
                }
            }
            compressedStack[usedLength] = stackTraceElements[i];
            usedLength++;
            // A frame that starts no repeat resets the count, so a later separate run gets its own
            // ten.
            stackRepeatCount = 1;
            stackCache.put(element, i);
            i++;
        }
        StackTraceElement[] resultStack = new StackTraceElement[usedLength];
        System.arraycopy(compressedStack, 0, resultStack, 0, usedLength);
        // When nothing was dropped the input array itself is returned, not a copy; an empty input
        // is also returned as is.
        return usedLength < stackTraceElements.length ? resultStack : stackTraceElements;
    }

    /**
     * Decomposes accented letters and drops their combining marks, so é becomes e. Line breaks are
     * removed and the text trimmed, and each of | ? * < " : > + [ ] / ' # ! becomes a space. Any
     * character outside letters, marks, digits, punctuation, separators, format characters,
     * surrogates and whitespace is then deleted. Trimming runs before the replacement, so a/b?
     * becomes a b with a trailing space. An empty input gives an empty string.
     */
    public String sanitizeFileName(String inputName) {
        Intrinsics.checkNotNullParameter(inputName, "inputName");
        String str;
        if (!TextUtils.isEmpty(inputName)) {
            String nfdNormalizedString = Normalizer.normalize(inputName, Normalizer.Form.NFD);
            Intrinsics.checkNotNullExpressionValue(nfdNormalizedString, "normalized");
            str = new Regex("\\p{InCombiningDiacriticalMarks}+").replace(nfdNormalizedString, "");
        } else {
            str = "";
        }
        String replace = StringsKt.trim((CharSequence) str.replace("\n", "")).toString();
        String replace2 = new Regex("[|?*<\":>+\\[\\]/'#!]").replace(replace, " ");
        return new Regex("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]").replace(replace2, "");
    }

    /**
     * Picks the next numbered name and recurses until the path does not exist. When the base name
     * has an opening parenthesis before its first closing one and the text between parses as an
     * integer n, n+1 replaces it: /d/clip(2).mp4 gives /d/clip(3).mp4. Otherwise (1) is put before
     * the extension getUrlExtension finds in the name, or appended when it finds none.
     */
    public String nextAvailableFileName(String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "fileToDuplicate");
        File file = new File(filePath);
        String baseNameWithoutExtension = FilesKt.getNameWithoutExtension(file);
        int indexOfClosingParenthesis = baseNameWithoutExtension.indexOf(')');
        int indexOfOpeningParenthesis = baseNameWithoutExtension.indexOf('(');
        boolean isValidParentheses = indexOfOpeningParenthesis >= 0 && indexOfOpeningParenthesis < indexOfClosingParenthesis;
        String nextFilePath;
        if (isValidParentheses) {
            String numberStr;
            try {
                numberStr = baseNameWithoutExtension.substring(indexOfOpeningParenthesis + 1, indexOfClosingParenthesis);
                Intrinsics.checkNotNullExpressionValue(numberStr, "this as java.lang.String…ing(startIndex, endIndex)");
            } catch (Throwable th) {
                numberStr = null;
            }
            Integer parsedNumber = numberStr != null ? StringsKt.toIntOrNull(numberStr) : null;
            // An unparsable or missing number counts as -1 and gives 0, which sends the name to
            // the (1) branch; clip(x).mp4 gets (1) inserted rather than renumbered.
            int nextNumber = (parsedNumber != null ? parsedNumber : -1) + 1;
            if (nextNumber != 0) {
                // Text before the opening parenthesis is kept as is, so clip (2) becomes clip (3)
                // with its space.
                String baseName = baseNameWithoutExtension.substring(0, indexOfOpeningParenthesis);
                Intrinsics.checkNotNullExpressionValue(baseName, "this as java.lang.String…ing(startIndex, endIndex)");
                String nextBaseName = baseName + "(" + nextNumber + ")";
                String parentDir = file.getParent();
                // A path with no parent directory fails this check with an exception.
                Intrinsics.checkNotNull(parentDir);
                // The new name always gets a dot plus the text after the last dot of the old name.
                String nextFileName = nextBaseName + "." + FilesKt.getExtension(file);
                nextFilePath = new File(parentDir, nextFileName).getAbsolutePath();
            } else {
                String extension = getUrlExtension(file.getName());
                if (extension != null && extension.length() > 0) {
                    // The insertion point is counted from the end of the full path by the
                    // extension's length, e.g. /d/clip.mp4 with .mp4 gives /d/clip(1).mp4.
                    int extensionStart = filePath.length() - extension.length();
                    String newFileName = filePath.substring(0, extensionStart) + "(1)" + filePath.substring(extensionStart);
                    nextFilePath = newFileName;
                } else {
                    String concatenatedFileName = filePath + "(1)";
                    nextFilePath = concatenatedFileName;
                }
            }
            Intrinsics.checkNotNullExpressionValue(nextFilePath, "{\n            val counte\u2026\"\n            }\n        }");
        } else {
            String extension = getUrlExtension(file.getName());
            if (extension != null && extension.length() > 0) {
                int extensionStart = filePath.length() - extension.length();
                String newFileName = filePath.substring(0, extensionStart) + "(1)" + filePath.substring(extensionStart);
                nextFilePath = newFileName;
            } else {
                String concatenatedFileName = filePath + "(1)";
                nextFilePath = concatenatedFileName;
            }
        }
        return new File(nextFilePath).exists() ? nextAvailableFileName(nextFilePath) : nextFilePath;
    }

    /**
     * For a string matching the web URL pattern, asks MimeTypeMap for the extension and falls back
     * to getFileExtension when that is empty; other strings go straight to getFileExtension. A
     * non-empty result gets a leading dot and is lowercased, e.g. .mp4; with no extension the
     * result is the empty string.
     */
    public String getUrlExtension(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String extension;
        if (Patterns.WEB_URL.matcher(url).matches()) {
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
            if ((fileExtensionFromUrl == null || fileExtensionFromUrl.length() == 0)) {
                extension = getFileExtension(url);
            } else {
                Intrinsics.checkNotNullExpressionValue(fileExtensionFromUrl, "temp");
                extension = fileExtensionFromUrl;
            }
        } else {
            extension = getFileExtension(url);
        }
        if (!(extension.length() == 0)) {
            extension = "." + extension;
        }
        if (extension == null) {
            return null;
        }
        String lowerCaseString = extension.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCaseString, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        return lowerCaseString;
    }

    /**
     * Returns everything after the first dot, lowercased, so Clip.Final.MP4 gives final.mp4; a
     * name without a dot gives an empty string.
     */
    public String getFileExtension(String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        int index = fileName.indexOf('.');
        String str;
        if (index >= 0) {
            index++;
            str = fileName.substring(index);
            Intrinsics.checkNotNullExpressionValue(str, "this as java.lang.String)" + ".substring(startIndex)");
        } else {
            str = "";
        }
        String lowerCaseString = str.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCaseString, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        return lowerCaseString;
    }

    /**
     * Derives a download file name in stages. A name from the Content-Disposition header is
     * returned as is when it has an extension. Otherwise the last path segment of the decoded URL,
     * without its query, is used, or downloadfile when that is empty too. The extension is then
     * chosen from the mime type, the name's own extension or fixed defaults.
     */
    public String resolveFileName(String url, String contentDisposition, String mimeType) {
        Intrinsics.checkNotNullParameter(url, "url");
        String fileExtension = "";
        // The length of the empty literal is 0, so the header branch runs whenever
        // contentDisposition is non-null.
        int length = "".length();
        String fileName = null;
        if (length == 0 && contentDisposition != null) {
            try {
                // Flag 2 is Pattern.CASE_INSENSITIVE. Group 2 is the name inside optional matching
                // quotes, so attachment; filename="clip.mp4" yields clip.mp4.
                Matcher matcher = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*", 2).matcher(contentDisposition);
                Intrinsics.checkNotNullExpressionValue(matcher, "pattern.matcher(contentDisposition)");
                if (matcher.find()) {
                    String group = matcher.group(2);
                    if (group != null) {
                        fileName = StringsKt.trim((CharSequence) group.replace("\"", "")).toString();
                    }
                } else {
                    // Headers that do not match the attachment pattern, such as an inline
                    // disposition, go to the shared header parser instead.
                    fileName = HeaderParsers.DEFAULT.parse(contentDisposition).fileName;
                }
            } catch (Throwable th) {
                // Parse failures are only logged; the name stays null and becomes empty just
                // below.
                Logger.INSTANCE.logThrowable(th);
            }
            if (fileName == null) {
                fileName = "";
            }
            if (fileName.length() > 0) {
                // Keeps only the part after the last slash, so a header name like a/b/clip.mp4
                // becomes clip.mp4.
                int dirEndIndex = fileName.lastIndexOf('/') + 1;
                if (dirEndIndex > 0) {
                    fileName = fileName.substring(dirEndIndex);
                    Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String).substring(startIndex)");
                }
                // A header name without an extension is not returned here; it skips the URL step
                // and gets an extension below.
                if (FilesKt.getExtension(new File(fileName)).length() > 0) {
                    return fileName;
                }
            }
        } else {
            fileName = "";
        }
        if (fileName.length() == 0) {
            // Percent escapes are decoded before the path is split, e.g. a URL ending
            // my%20clip.mp4?x=1 gives my clip.mp4.
            String decoded = Uri.decode(url);
            if (decoded != null) {
                int queryIndex = decoded.indexOf('?');
                if (queryIndex > 0) {
                    decoded = decoded.substring(0, queryIndex);
                    Intrinsics.checkNotNullExpressionValue(decoded, "this as java.lang.String…ing(startIndex, endIndex)");
                }
                // A URL ending in a slash yields no segment, leaving the name empty for the
                // downloadfile default.
                if (!decoded.endsWith("/")) {
                    int dirEndIndex = decoded.lastIndexOf('/') + 1;
                    if (dirEndIndex > 0) {
                        fileName = decoded.substring(dirEndIndex);
                        Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String).substring(startIndex)");
                    }
                }
            }
        }
        if (fileName.length() == 0) {
            fileName = "downloadfile";
        }
        // The first dot splits name from extension in every branch below.
        int dotIndex = fileName.indexOf('.');
        if (dotIndex < 0) {
            // With no dot, the extension comes from MimeTypeMap when it knows the mime type.
            if (mimeType != null) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    fileExtension = extension;
                }
                if (fileExtension.length() > 0) {
                    fileExtension = "." + fileExtension;
                }
            }
            // These are the fallbacks when the mime type gave no extension. Text types give .html
            // for text/html and .txt otherwise; types starting with video give .mp4; everything
            // else, including a null mime type, gives .bin. For example, downloadfile with a null
            // mime type becomes downloadfile.bin.
            if (fileExtension.length() == 0) {
                if (mimeType != null) {
                    String lowerCaseString = mimeType.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCaseString, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    if (lowerCaseString.startsWith("text/")) {
                        fileExtension = mimeType.equalsIgnoreCase("text/html") ? ".html" : ".txt";
                        return fileName + fileExtension;
                    }
                }
                if (mimeType != null) {
                    String lowerCaseString2 = mimeType.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCaseString2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    if (lowerCaseString2.startsWith("video")) {
                        fileExtension = ".mp4";
                    } else {
                        fileExtension = ".bin";
                    }
                } else {
                    fileExtension = ".bin";
                }
            }
        } else if (!(mimeType == null || mimeType.length() == 0) && !mimeType.contains("application/")) {
            // This branch runs for a dotted name with a non-empty mime type that does not contain
            // application/.
            int extensionDotIndex = fileName.indexOf('.');
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // Everything after the first dot is looked up, so a.b.webm is looked up as b.webm.
            String currentExtension = fileName.substring(extensionDotIndex + 1);
            Intrinsics.checkNotNullExpressionValue(currentExtension, "this as java.lang.String).substring(startIndex)");
            String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(currentExtension);
            // Prefer the server's mime type when it disagrees with the name's extension
            if (mimeTypeFromExtension != null && !mimeTypeFromExtension.equalsIgnoreCase(mimeType)) {
                // For example, clip.webm served as video/mp4 becomes clip.mp4; when the mime type
                // has no known extension, the name's own extension is kept below.
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    fileExtension = extension;
                }
                if (fileExtension.length() > 0) {
                    fileExtension = "." + fileExtension;
                }
            }
            if (fileExtension.length() == 0) {
                // Keeps the name's own extension from its first dot, dot included.
                fileExtension = fileName.substring(dotIndex);
                Intrinsics.checkNotNullExpressionValue(fileExtension, "this as java.lang.String).substring(startIndex)");
            }
            fileName = fileName.substring(0, dotIndex);
            Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String…ing(startIndex, endIndex)");
        } else {
            // Application types and an empty or missing mime type keep the name's own extension:
            // a.b.c gives a plus .b.c, so the name comes back unchanged.
            String rawExtension = fileName.substring(fileName.indexOf('.') + 1);
            Intrinsics.checkNotNullExpressionValue(rawExtension, "this as java.lang.String).substring(startIndex)");
            if (rawExtension.length() > 0) {
                fileExtension = "." + rawExtension;
            }
            // A name ending in a dot, such as clip., has no text after it and keeps just the dot.
            if (fileExtension.length() == 0) {
                fileExtension = fileName.substring(dotIndex);
                Intrinsics.checkNotNullExpressionValue(fileExtension, "this as java.lang.String).substring(startIndex)");
            }
            fileName = fileName.substring(0, dotIndex);
            Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String…ing(startIndex, endIndex)");
        }
        return fileName + fileExtension;
    }

    /**
     * Implements the Gson ObjectConstructor hook; every call returns a new empty ArrayList.
     */
    @Override
    public Object construct() {
        return new ArrayList();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T unchecked at run time, so the original throwable
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(th); nothing is ever returned.
        throw (T) thrown;
    }
}
