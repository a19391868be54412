package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.SortOrder;

import java.util.List;

import oh.m0_2;

public final class SortedHlsDownloadConsumer implements ff.n_2 {
    public final TotalDownloadManager manager;
    public final boolean flag;
    public final SortOrder sort;
    public final int offset;
    public final int limit;
    public final gh.p_2 callback;
    public final List hlsDownloads;
    public final DownloadStatus filterByStatus;
    public final int tag;

    public SortedHlsDownloadConsumer(TotalDownloadManager totalDownloadManager, boolean flag, SortOrder sortOrder, int offset, int limit, gh.p_2 callback, List list, DownloadStatus downloadStatus, int tag) {
        this.manager = totalDownloadManager;
        this.flag = flag;
        this.sort = sortOrder;
        this.offset = offset;
        this.limit = limit;
        this.callback = callback;
        this.hlsDownloads = list;
        this.filterByStatus = downloadStatus;
        this.tag = tag;
    }

    @Override // ff.n_2
    public final void e(Object obj) {
        TotalDownloadManager manager = this.manager;
        boolean flag = this.flag;
        SortOrder sort = this.sort;
        int offset = this.offset;
        int limit = this.limit;
        gh.p_2 callback = this.callback;
        List hlsDownloads = this.hlsDownloads;
        DownloadStatus filterByStatus = this.filterByStatus;
        int tag = this.tag;
        List it = (List) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sort, "$sort");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hlsDownloads, "$hlsDownloads");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(filterByStatus, "$filterByStatus");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        qh.d_2 scope = manager.scope;
        rh.c_2 mainDispatcher = m0_2.a;
        ki.d_2.x(scope, qh.l_2.a, new LoadDownloadListJob(flag, manager, sort, offset, limit, callback, it, hlsDownloads, filterByStatus, tag, null), 2);
    }
}
