/*
 * Several callback interfaces share one object here: classId, target and argument are fixed per
 * instance and choose and feed the branch each method runs. apply reads a row-limited batch from
 * the events table for one context, then reads the event_metadata rows for those ids and rebuilds
 * each event that has metadata. c calls a listener method chosen by classId. e marks a download
 * update as failed and dispatches ERROR through TotalDownloadManager. onComplete and p each hand
 * their argument to one call on their target.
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
import com.code.domain.app.model.Dimensions;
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

/**
 * Left out of the build: the branches of the merged class CompositeCallback that are libraries'
 * internals (Firebase data-transport's event store, an ExoPlayer listener set, the download
 * library's enqueue error, Firebase messaging, the transport uploader), renamed names that no
 * served library has. CompositeCallback keeps its app branches (the download list's free space,
 * the scraper's media file) in the build. This file is not compiled (README).
 */
public final class CompositeCallbackLibraryBranches implements ff.n_2, cg.d_2, a8.b_2.a_2, z7.p_2.a_2, ea.o_2.a_2, OnCompleteListener {
    /**
     * Selects the branch in c; apply has only a default branch, so every classId runs the events
     * query there.
     */
    public final int classId;
    /**
     * Its type depends on the branch that reads it; a target of another type fails with
     * ClassCastException at the cast.
     */
    public final Object target;
    public final Object argument;

    @Override // cg.d_2, z7.p_2.a_2
    public final Object apply(Object obj) {
        switch (this.classId) {
            default:
                z7.p_2 eventStore = (z7.p_2) this.target;
                s7.q transportContext = (s7.q) this.argument;
                SQLiteDatabase db = (SQLiteDatabase) obj;
                p7.b_2 encoding = z7.p_2.f;
                Objects.requireNonNull(eventStore);
                ArrayList arrayList = new ArrayList();
                // With no id for this context the events query is skipped and arrayList stays
                // empty; the metadata query below still runs, with an empty IN list.
                Long contextId = eventStore.I(db, transportContext);
                if (contextId != null) {
                    // The last query argument is the row limit, taken from eventStore.d.c();
                    // ResultMapper adds each row to arrayList.
                    z7.p_2.N(db.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(eventStore.d.c())), new ResultMapper(eventStore, arrayList, transportContext, 1));
                }
                HashMap hashMap = new HashMap();
                // Joins the collected ids with commas; events with ids 4 and 9 give "event_id IN
                // (4,9)".
                StringBuilder sb = new StringBuilder("event_id IN (");
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    sb.append(((z7.j_2) arrayList.get(i2)).b());
                    if (i2 < arrayList.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
                // Afterwards hashMap maps an event id to the Set of its metadata entries, as the
                // lookups below read it.
                z7.p_2.N(db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new CursorCallback(hashMap, 6));
                // A ListIterator lets set() replace an event in place, so the list keeps the order
                // the events query returned.
                ListIterator listIterator = arrayList.listIterator();
                while (listIterator.hasNext()) {
                    z7.j_2 persistedEvent = (z7.j_2) listIterator.next();
                    // Events without metadata stay in the list unchanged.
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
                        // The rebuilt event keeps the old id and context but carries the added
                        // metadata pairs.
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
            // Here the listener gets u() and then t0(); argument is cast as the state object.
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
        // The error is stored on the update before the ERROR dispatch, so listeners of that status
        // can read it.
        DownloadUpdate downloadUpdate = (DownloadUpdate) this.target;
        TotalDownloadManager manager = (TotalDownloadManager) this.argument;
        we.c_2 it = (we.c_2) obj;
        downloadUpdate.setError(it.a());
        TotalDownloadManager.dispatchStatus(manager, DownloadStatus.ERROR, downloadUpdate);
        ni.a_2.a.d(it.a());
    }

    /**
     * The task's result is not read; only the intent is passed on.
     */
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
        // Hands the whole events iterable over in one call; the null return is the only value p
        // gives back.
        uploader.c.H(events);
        return null;
    }
}
