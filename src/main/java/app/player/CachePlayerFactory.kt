package app.player

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Builds the disk cache that every player shares for streamed media (one SimpleCache per folder),
 * in PlayerConfig.cacheDir, at most 100 MB.
 */
val cachePlayerFactory: (Context) -> Cache = { context ->
    SimpleCache(
        File(PlayerConfig.cacheDir ?: context.cacheDir, "player"),
        LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024),
        StandaloneDatabaseProvider(context)
    )
}
