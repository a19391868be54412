package com.code.app.mediaplayer

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The Cast framework's expanded controller, opened from the Cast notification and mini controller.
 */
class ExpandedControlsActivity : ExpandedControllerActivity()
