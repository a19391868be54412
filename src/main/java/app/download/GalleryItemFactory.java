/*
 * Builds gallery page holders for the download list. It inflates the gallery item layout and sets
 * up its video player view. It puts the supplied zoomable image inside the same page, then
 * registers the resulting holder with the fragment's lifecycle group.
 */
package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.player.holder.LifecycleGroup;
import app.player.holder.VideoViewHolder;
import gallery.GalleryViewHolder;
import gallery.ViewHolderFactory;
import kotlin.jvm.internal.Intrinsics;
import photo.ZoomableImageView;

import com.code.app.view.download.DownloadListFragment;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

public final class GalleryItemFactory implements ViewHolderFactory {

    public final DownloadListFragment fragment;

    public GalleryItemFactory(DownloadListFragment downloadListFragment) {
        this.fragment = downloadListFragment;
    }

    @Override // gallery.ViewHolderFactory
    public final GalleryViewHolder onCreateViewHolder(ZoomableImageView imageView) {
        DownloadListFragment downloadListFragment = this.fragment;
        int i = DownloadListFragment.UNUSED_INDEX;
        Intrinsics.checkNotNullParameter(downloadListFragment, "this$0");
        VideoViewHolder.Companion companion = VideoViewHolder.Companion;
        LifecycleGroup lifecycleGroup = downloadListFragment.getLifecycleGroup();
        Intrinsics.checkNotNullParameter(lifecycleGroup, "visibilityManager");
        // Inflated with no parent; the gallery attaches the view later.
        View inflate = LayoutInflater.from(imageView.getContext()).inflate(R.layout.list_item_gallery, null);
        PlayerView playerView = (PlayerView) inflate.findViewById(R.id.playerView);
        // Player controls do not appear on their own and hide 3000 ms after being shown. Artwork
        // is displayed, and buffering mode 1 shows the spinner while playing.
        playerView.setControllerAutoShow(false);
        playerView.setControllerShowTimeoutMs(3000);
        playerView.setUseArtwork(true);
        playerView.setShowBuffering(1);
        ((FrameLayout) inflate.findViewById(R.id.photoContainer)).addView(imageView);
        VideoViewHolder videoViewHolder = new VideoViewHolder(inflate, imageView, playerView);
        // Adds the holder only if the group does not already contain an equal entry, so the list
        // holds no duplicates.
        if (lifecycleGroup.items.indexOf(videoViewHolder) == -1) {
            lifecycleGroup.items.add(videoViewHolder);
        }
        return videoViewHolder;
    }
}
