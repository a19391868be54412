/*
 * Holds the context, config API and data utilities ConfigLoadTask reads.
 */
package app.media.extract

import android.content.Context
import app.download.provider.DataUtils
import app.media2.ConfigApi

class ScrapeDeps(val context: Context, val appService: ConfigApi, val dataUtils: DataUtils)
