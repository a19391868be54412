/*
 * Runnable that applies a new shuffle order to the player and jumps to a window. It sets
 * playWhenReady when the player exists, swaps the shuffle order on the concatenating source while
 * holding that source's lock, then seeks to the given window. Any failure is logged and swallowed,
 * so steps after the failing one are skipped but earlier ones stay applied.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ShuffleOrder;
import kotlin.jvm.internal.Intrinsics;

public final class ShuffleOrderUpdater implements Runnable {
    public final PlayerManager player;
    public final boolean playWhenReady;
    public final ShuffleOrder.DefaultShuffleOrder shuffleOrder;
    public final int windowIndex;

    public ShuffleOrderUpdater(PlayerManager player, boolean playWhenReady, ShuffleOrder.DefaultShuffleOrder shuffleOrder, int windowIndex) {
        this.player = player;
        this.playWhenReady = playWhenReady;
        this.shuffleOrder = shuffleOrder;
        this.windowIndex = windowIndex;
    }

    @Override
    public void run() {
        PlayerManager player = this.player;
        boolean playWhenReady = this.playWhenReady;
        ShuffleOrder.DefaultShuffleOrder shuffleOrder = this.shuffleOrder;
        int windowIndex = this.windowIndex;
        Intrinsics.checkNotNullParameter(player, "this$0");
        Intrinsics.checkNotNullParameter(shuffleOrder, "$shuffleOrder");
        try {
            // A null player only skips the playWhenReady step; the shuffle and the seek are still
            // attempted.
            ExoPlayer exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(playWhenReady);
            }
            ConcatenatingMediaSource concatenatingMediaSource = player.concatenatingMediaSource;
            // An uninitialized source throws here. The catch below logs it, so neither the shuffle
            // nor the seek happens, but playWhenReady has already been set.
            if (concatenatingMediaSource == null) {
                Intrinsics.throwUninitializedPropertyAccessException("concatenatingMediaSource");
                throw null;
            }
            // Locking on the source lets other code that synchronizes on the same object change it
            // without interleaving with this update.
            synchronized (concatenatingMediaSource) {
                concatenatingMediaSource.setShuffleOrder(shuffleOrder);
            }
            // The position passed is ExoPlayer's C.TIME_UNSET value, and the shuffle order is
            // already in place when the seek runs.
            player.seekToWindow(windowIndex, -9223372036854775807L, true);
        } catch (Throwable th) {
            // Exceptions are logged and not rethrown, so the thread running this Runnable does not
            // see them.
            timber.log.Timber.e(th);
        }
    }
}
