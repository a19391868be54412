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

import app.codec.CursorCallback;
import app.config.AppConfig2;
import app.media.extract.ResultMapper;
import app.media.extract.ScraperDeps;
import app.promo.FileUtils;
import dalraria.StorageHandler;
import dalraria.StorageManager2;
import dalraria.StorageRouter;

public final class CompositeCallback implements ff.n_2, cg.d_2, a8.b_2.a_2, z7.p_2.a_2, ea.o_2.a_2, OnCompleteListener {
    public final int classId;
    public final Object target;
    public final Object argument;

    public CompositeCallback(Object target, Object argument, int classId) {
        this.classId = classId;
        this.target = target;
        this.argument = argument;
    }

    @Override // cg.d_2, z7.p_2.a_2
    public final Object apply(Object obj) {
        switch (this.classId) {
            case 1:
                DownloadListFragment fragment = (DownloadListFragment) this.target;
                Context appContext = (Context) this.argument;
                Long it = (Long) obj;
                int i = DownloadListFragment.UNUSED_INDEX;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appContext, "$appContext");
                String string = ((SharedPreferences) fragment.getPreferences2().get()).getString(fragment.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.pref_key_download_location), null);
                if (string == null) {
                    FileUtils fileUtils = FileUtils.INSTANCE;
                    string = FileUtils.getDownloadDir().getAbsolutePath();
                }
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
                for (Map.Entry<String, String> entry : parser.stringSettings.entrySet()) {
                    url = new nh.f(entry.getKey()).d(url, entry.getValue());
                }
                Uri originalUri = Uri.parse(url);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(originalUri, "parse(this)");
                String[] elements = {"bytestart", "byteend"};
                Uri.Builder uriBuilder = originalUri.buildUpon().clearQuery();
                Set<String> queryParameterNames = originalUri.getQueryParameterNames();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(queryParameterNames, "queryParameterNames");
                LinkedHashSet<String> keys = new LinkedHashSet<>(queryParameterNames);
                Collection<String> collection;
                if (vg.e_2.a) {
                    collection = new HashSet<>(b2.a0_2.P(2));
                    mh.h_2.v0(elements, collection);
                } else {
                    collection = Arrays.asList(elements);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(collection, "asList(this)");
                }
                keys.removeAll(collection);
                for (String name : keys) {
                    uriBuilder.appendQueryParameter(name, originalUri.getQueryParameter(name));
                }
                Uri build = uriBuilder.build();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(build, "uriBuilder.build()");
                String uri = build.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "result.toUri().removePar…t\", \"byteend\").toString()");
                MediaFile mediaFile = MediaFile.Companion.fromUrl(companion, uri, result.getThumb());
                String title = result.getTitle();
                mediaFile.setTitle(title != null ? nh.k_2.Z(title, ".", " ") : "");
                mediaFile.setVideo(result.isVideo());
                mediaFile.setAudio(result.isAudio());
                mediaFile.setDescription(result.getDescription());
                mediaFile.setResolution(result.getResolution());
                if (!(result.getWidth() == 0 || result.getHeight() == 0)) {
                    mediaFile.setDimensions(new Dimensions(result.getWidth(), result.getHeight()));
                }
                return mediaFile;
            default:
                z7.p_2 eventStore = (z7.p_2) this.target;
                s7.q transportContext = (s7.q) this.argument;
                SQLiteDatabase db = (SQLiteDatabase) obj;
                p7.b_2 encoding = z7.p_2.f;
                Objects.requireNonNull(eventStore);
                ArrayList arrayList = new ArrayList();
                Long contextId = eventStore.I(db, transportContext);
                if (contextId != null) {
                    z7.p_2.N(db.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(eventStore.d.c())), new ResultMapper(eventStore, arrayList, transportContext, 1));
                }
                HashMap hashMap = new HashMap();
                StringBuilder sb = new StringBuilder("event_id IN (");
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    sb.append(((z7.j_2) arrayList.get(i2)).b());
                    if (i2 < arrayList.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
                z7.p_2.N(db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new CursorCallback(hashMap, 6));
                ListIterator listIterator = arrayList.listIterator();
                while (listIterator.hasNext()) {
                    z7.j_2 persistedEvent = (z7.j_2) listIterator.next();
                    if (hashMap.containsKey(persistedEvent.b())) {
                        s7.m_2.a_2 eventBuilder = persistedEvent.a().j();
                        Set set = (Set) hashMap.get(persistedEvent.b());
                        Iterator metadataIterator = set.iterator();
                        while (metadataIterator.hasNext()) {
                            z7.p_2.b_2 metadata = (z7.p_2.b_2) metadataIterator.next();
                            eventBuilder.b(metadata.a, metadata.b);
                        }
                        long eventId = persistedEvent.b();
                        s7.q eventContext = persistedEvent.c();
                        s7.m_2 event = eventBuilder.c();
                        listIterator.set(new z7.b_2(eventId, eventContext, event));
                    }
                }
                return arrayList;
        }
    }

    @Override // ea.o_2.a_2
    public final void c(Object obj) {
        switch (this.classId) {
            case 5:
                ((e8.b_2) obj).B0();
                return;
            case 6:
                ((e8.b_2) obj).d0();
                return;
            case 7:
                ((e8.b_2) obj).w0();
                return;
            default:
                fa.s state = (fa.s) this.argument;
                e8.b_2 listener = (e8.b_2) obj;
                listener.u();
                int value = state.a;
                listener.t0();
                return;
        }
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        DownloadUpdate downloadUpdate = (DownloadUpdate) this.target;
        TotalDownloadManager manager = (TotalDownloadManager) this.argument;
        we.c_2 it = (we.c_2) obj;
        downloadUpdate.setError(it.a());
        TotalDownloadManager.dispatchStatus(manager, DownloadStatus.ERROR, downloadUpdate);
        timber.log.Timber.e(it.a());
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        cd.i_2 service = (cd.i_2) this.target;
        Intent intent = (Intent) this.argument;
        int value = cd.i_2.f;
        service.a(intent);
    }

    @Override // a8.b_2.a_2
    public final Object p() {
        y7.j_2 uploader = (y7.j_2) this.target;
        Iterable events = (Iterable) this.argument;
        uploader.c.H(events);
        return null;
    }
}
