package core;

import android.content.Context;

import com.code.app.view.main.reward.RewardProfileViewModel;
import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

import app.media.extract.MediaUrlResolver;
import app.social.service.TwitchClipMediaResolver;
import dagger.internal.DoubleCheck;
import download.Downloader;

/**
 * kind 0 builds the download service client over the context of the source, 1 the reward
 * profile's view model over the reward manager, 2 the Twitch clip resolver over the media URL
 * resolver, 3 the Gson of the network module. Each get() builds a new object.
 */
public final class CoreFactory implements Provider {
    public final Object source;
    public final int kind;

    public CoreFactory(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return new Downloader((Context) ((Provider) source).get());
            case 1:
                RewardProfileViewModel viewModel = new RewardProfileViewModel();
                viewModel.rewardAdManager = DoubleCheck.lazy((Provider) source);
                return viewModel;
            case 2:
                return new TwitchClipMediaResolver((MediaUrlResolver) ((Provider) source).get());
            default:
                Objects.requireNonNull(source);
                return new Gson();
        }
    }
}
