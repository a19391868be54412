/*
 * Works as one RxJava mapping function whose behaviour is picked by classId, with target and
 * argument holding the two captured objects that each case casts to its own types. Kind 1 ignores
 * its Long input and maps it to the free bytes at the chosen download folder. Kind 2 maps a
 * scraped web page result to a MediaFile with a rewritten, trimmed URL. Any other kind throws
 * IllegalArgumentException when apply runs. A classId that does not fit the given target and
 * argument shows up only as a ClassCastException inside apply.
 */
package app.downloader.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.view.download.DownloadListFragment;
import com.code.data.model.webview.WebViewResult;
import com.code.app.downloader.model.Dimensions;
import com.code.domain.app.model.MediaFile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.config.AppConfig2;
import app.media.extract.ResultMapper;
import app.media.extract.ScraperDeps;
import app.promo.FileUtils;
import dalraria.StorageHandler;
import dalraria.StorageManager2;
import dalraria.StorageRouter;

public final class CompositeCallback implements io.reactivex.rxjava3.functions.Function<Object, Object> {
    /**
     * Chooses the branch in apply; only 1 and 2 are handled.
     */
    public final int classId;
    public final Object target;
    public final Object argument;

    public CompositeCallback(Object target, Object argument, int classId) {
        this.classId = classId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.classId) {
            case 1:
                DownloadListFragment fragment = (DownloadListFragment) this.target;
                Context appContext = (Context) this.argument;
                Long it = (Long) obj;
                int i = DownloadListFragment.UNUSED_INDEX;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appContext, "$appContext");
                // The saved folder wins; when no value is stored for the key, the app's default
                // download directory is used instead.
                String string = ((SharedPreferences) fragment.getPreferences2().get()).getString(fragment.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_download_location), null);
                if (string == null) {
                    FileUtils fileUtils = FileUtils.INSTANCE;
                    string = FileUtils.getDownloadDir().getAbsolutePath();
                }
                // Any failure while getting the handler or reading free space, including a bad
                // path, comes back as 0 bytes, so the stream gets a value rather than an error.
                try {
                    StorageHandler handler = StorageManager2.INSTANCE.getHandler(appContext);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "location");
                    return Long.valueOf(((StorageRouter) handler).getFreeSpace(string));
                } catch (Throwable unused) {
                    return 0L;
                }
            case 2:
                ScraperDeps scraper = (ScraperDeps) this.target;
                AppConfig2 parser = (AppConfig2) this.argument;
                WebViewResult result = (WebViewResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scraper, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parser, "$parser");
                MediaFile.Companion companion = MediaFile.Companion;
                String url = result.getUrl();
                for (Map.Entry<String, String> entry : parser.getStringSettings().entrySet()) {
                    url = new kotlin.text.Regex(entry.getKey()).replace(url, entry.getValue());
                }
                Uri originalUri = Uri.parse(url);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(originalUri, "parse(this)");
                String[] elements = {"bytestart", "byteend"};
                Uri.Builder uriBuilder = originalUri.buildUpon().clearQuery();
                Set<String> queryParameterNames = originalUri.getQueryParameterNames();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(queryParameterNames, "queryParameterNames");
                LinkedHashSet<String> keys = new LinkedHashSet<>(queryParameterNames);
                Collection<String> collection;
                // With two names the plain list is used for removeAll; the set branch applies only
                // to longer lists.
                if (elements.length > 2) {
                    collection = new HashSet<>(2);
                    collection.addAll(Arrays.asList(elements));
                } else {
                    collection = Arrays.asList(elements);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(collection, "asList(this)");
                }
                keys.removeAll(collection);
                // getQueryParameter returns the first value for a name, so a parameter given
                // several times comes back once.
                for (String name : keys) {
                    uriBuilder.appendQueryParameter(name, originalUri.getQueryParameter(name));
                }
                Uri build = uriBuilder.build();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(build, "uriBuilder.build()");
                String uri = build.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "result.toUri().removePar…t\", \"byteend\").toString()");
                MediaFile mediaFile = companion.fromUrl(uri, result.getThumb());
                String title = result.getTitle();
                // Dots become spaces, so "my.clip" is stored as "my clip"; a missing title becomes
                // an empty string.
                mediaFile.setTitle(title != null ? title.replace(".", " ") : "");
                mediaFile.setVideo(result.isVideo());
                mediaFile.setAudio(result.isAudio());
                mediaFile.setDescription(result.getDescription());
                mediaFile.setResolution(result.getResolution());
                // Dimensions are set only when both sides are non-zero; a result with width 1280
                // and height 0 keeps what MediaFile.fromUrl gave.
                if (!(result.getWidth() == 0 || result.getHeight() == 0)) {
                    mediaFile.setDimensions(new Dimensions(result.getWidth(), result.getHeight()));
                }
                return mediaFile;
            default:
                // Reached for any classId other than 1 or 2.
                throw new IllegalArgumentException("kind " + this.classId);
        }
    }
}
