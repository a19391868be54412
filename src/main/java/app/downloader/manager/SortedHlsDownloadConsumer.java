/*
 * Receives the engine's list of downloads for a list query and moves the rest of the work onto the
 * main thread. It launches a LoadDownloadListJob in the manager's coroutine scope with the paging,
 * sort, status filter and tag values captured when the query started. The HLS download list
 * captured at construction goes to the job beside the engine's list, so the job gets both sources.
 * call returns right after launching; the job runs later on the main dispatcher, and any result is
 * produced there.
 */
package app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.SortOrder;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class SortedHlsDownloadConsumer implements Func<List<Download>> {
    public final TotalDownloadManager manager;
    /**
     * Passed through unchanged to the job.
     */
    public final boolean flag;
    public final SortOrder sort;
    /**
     * Offset and limit go to the job unchanged, together with sort and filterByStatus.
     */
    public final int offset;
    public final int limit;
    public final Function2 callback;
    /**
     * Raw list captured when the consumer was built, not read again when call runs.
     */
    public final List hlsDownloads;
    public final DownloadStatus filterByStatus;
    public final int tag;

    public SortedHlsDownloadConsumer(TotalDownloadManager totalDownloadManager, boolean flag, SortOrder sortOrder, int offset, int limit, Function2 callback, List list, DownloadStatus downloadStatus, int tag) {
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

    @Override // Func
    public final void call(List<Download> obj) {
        TotalDownloadManager manager = this.manager;
        boolean flag = this.flag;
        SortOrder sort = this.sort;
        int offset = this.offset;
        int limit = this.limit;
        Function2 callback = this.callback;
        List hlsDownloads = this.hlsDownloads;
        DownloadStatus filterByStatus = this.filterByStatus;
        int tag = this.tag;
        List it = (List) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sort, "$sort");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hlsDownloads, "$hlsDownloads");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(filterByStatus, "$filterByStatus");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        CoroutineScope scope = manager.getScope();
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        // Made here, as the downloader hands its list over, so that the job knows what was listed then.
        LoadDownloadListJob job = new LoadDownloadListJob(manager, flag, sort, offset, limit, callback, it, hlsDownloads, filterByStatus, tag);
        // CoroutineStart.DEFAULT schedules the job at once on the main dispatcher; launch does not
        // wait, so code after this call cannot rely on the job having run.
        BuildersKt.launch(scope, mainDispatcher, CoroutineStart.DEFAULT, (coroutineScope, continuation) -> job.run(continuation));
    }
}
