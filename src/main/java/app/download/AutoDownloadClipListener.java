/*
 * Reacts to clipboard changes for the auto-download service. When the auto-download-on-copy
 * preference is on and the clipboard holds a URL that the content source accepts, it brings the
 * main activity forward. Each clip change reads the service's injected preferences and
 * content-source providers. Both must be set before a change arrives, or the call throws an
 * uninitialized-property exception.
 */
package app.download;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;

import app.content.interactor.ContentSource;
import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.main.MainActivity;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;
import javax.inject.Provider;
import kotlin.jvm.internal.Intrinsics;

public final class AutoDownloadClipListener implements ClipboardManager.OnPrimaryClipChangedListener {

    public final AutoDownloadService service;

    public AutoDownloadClipListener(AutoDownloadService service) {
        this.service = service;
    }

    @Override
    public final void onPrimaryClipChanged() {
        AutoDownloadService service = this.service;
        Intrinsics.checkNotNullParameter(service, "this$0");

        Provider<SharedPreferences> provider = service.sharedPreferences;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        } else {
            SharedPreferences sharedPreferences = provider.get();

            // The preference defaults to true, so copied links are acted on until the user stores
            // false.
            if (sharedPreferences.getBoolean(service.getString(R.string.pref_key_download_auto_url_copied), true)) {
                // A null result means the clipboard held no usable URL, and the change is ignored.
                String url = DownloadPresenter.urlHelper.getClipboardUrl(service);
                if (url != null) {
                    Provider<ContentSource> socialInteractor = service.socialInteractor;
                    if (socialInteractor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("socialInteractor");
                        throw null;
                    } else if (socialInteractor.get().isSupportedUrl(url)) {
                        Intent intent = new Intent(service, MainActivity.class);
                        // NEW_TASK is required to start an activity from a service context.
                        // REORDER_TO_FRONT brings a running MainActivity instance forward instead
                        // of stacking a new one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        service.startActivity(intent);
                    }
                }
            }
        }
    }
}
