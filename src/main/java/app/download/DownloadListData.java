package app.download;

import android.view.View;
import android.widget.TextView;

import app.player.holder.MediaItem;
import com.code.app.view.download.DownloadListFragment;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Keeps a list of items together with the view and fragment it was built for.
 * As the gallery's image-change listener, it sets the overlay's title to the page shown.
 */
public final class DownloadListData implements Function1<Integer, Unit> {

    public final ArrayList items;
    public final View view;
    public final DownloadListFragment fragment;

    public DownloadListData(ArrayList items, View view, DownloadListFragment fragment) {
        this.items = items;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Integer position) {
        ((TextView) view.findViewById(R.id.tvTitle)).setText(((MediaItem) items.get(position)).getTitle());
        return Unit.INSTANCE;
    }
}
