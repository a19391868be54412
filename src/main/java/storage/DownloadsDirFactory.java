package storage;

import android.content.Context;

import java.util.Objects;

import javax.inject.Provider;

import app.download.provider.DataUtils;
import app.media.MediaInteractor;
import app.media.extract.ScrapeDeps;
import app.media2.ConfigApi;

/**
 * Three bindings: with the network module, the content source that its provider builds (handed
 * on); kind 1 the config repository's sources (ScrapeDeps); kind 0 the media work of the download
 * list (MediaInteractor).
 */
public final class DownloadsDirFactory implements Provider {
    public final Object first;
    public final Provider second;
    public final Provider third;
    public final int kind;

    public DownloadsDirFactory(Object module, Provider contextProvider, Provider sourceProvider) {
        this(module, contextProvider, sourceProvider, 2);
    }

    public DownloadsDirFactory(Object first, Provider second, Provider third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return new MediaInteractor((Context) third.get());
            case 1:
                return new ScrapeDeps((Context) ((Provider) first).get(), (ConfigApi) second.get(), (DataUtils) third.get());
            default:
                Object source = third.get();
                Objects.requireNonNull(first);
                return source;
        }
    }
}
