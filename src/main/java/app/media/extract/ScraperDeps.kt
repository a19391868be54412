package app.media.extract

import android.content.Context
import app.download.provider.DataUtils
import app.executor.PostExecutionThread

/**
 * What the Facebook resolver and its callbacks share; [schedulers] gives the thread the WebView
 * runs on.
 */
class ScraperDeps(val context: Context, val schedulers: PostExecutionThread, val dataUtils: DataUtils)
