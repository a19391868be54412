/*
 * Turns a media URL into a stream of media results. It extracts a video id with a pattern, calls
 * one of four API endpoints chosen by URL kind and app flavor, and hands the response list to
 * PromoMapper. When no id is found or no token is held, the stream starts from an empty list
 * instead, so PromoMapper runs on every path.
 */
package app.media.extract;

import android.util.Base64;

import app.codec.BlobMapper;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.text.Charsets;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import java.util.regex.Pattern;
import app.codec.JsonMapper;
import app.config.AppConfig2;
import app.media2.TwitchVideoApi;
import app.promo.PromoMapper;
import com.code.data.model.twitch.TwitchToken;
import com.code.data.net.TwitchAPI;
import com.code.domain.app.model.ContentPattern;
import com.code.domain.app.model.ContentSelector;

import java.util.ArrayList;

public final class TwitchVideoFetcher implements io.reactivex.rxjava3.functions.Function {
    /**
     * f$0 supplies the token, user agent, flavor and API service; f$1 is the media URL; f$2
     * supplies the id pattern; f$3 is passed on to PromoMapper.
     */
    public final TwitchScraperHub f$0;
    public final String f$1;
    public final ContentSelector f$2;
    public final AppConfig2 f$3;

    public TwitchVideoFetcher(TwitchScraperHub twitchScraperHub, String str, ContentSelector contentSelector, AppConfig2 appConfig2) {
        this.f$0 = twitchScraperHub;
        this.f$1 = str;
        this.f$2 = contentSelector;
        this.f$3 = appConfig2;
    }

    @Override
    public final Object apply(Object obj) {
        TwitchScraperHub hub = this.f$0;
        String mediaUrl = this.f$1;
        ContentSelector selector = this.f$2;
        AppConfig2 parser = this.f$3;
        Boolean isTwitch = (Boolean) obj;
        // The selector's own pattern wins, and the built-in one applies when the pattern or its
        // post-id field is null. With the built-in pattern, "host/videos/12345?t=1" yields group 1
        // "12345", since the capture stops at the first #, &, ? or /.
        ContentPattern pattern = selector.getPattern();
        String patPostId;
        if (pattern == null || (patPostId = pattern.getPatPostId()) == null) {
            patPostId = ".*(?:/|v|videos|clip|clips)/([^#&?/]*).*";
        }
        // find returns the first match anywhere in the URL. A match without group 1 also leaves
        // the id null.
        MatchResult matchResult = new Regex(patPostId).find(mediaUrl, 0);
        Flowable tokenSingle = null;
        MatchGroup group;
        String videoId;
        if (matchResult != null && (group = matchResult.getGroups().get(1)) != null) {
            videoId = group.getValue();
        } else {
            videoId = null;
        }
        timber.log.Timber.d("TwitchService video id " + videoId);
        Flowable mediaSingle;
        if (videoId == null || videoId.length() == 0) {
            mediaSingle = Flowable.just(new ArrayList<>());
        } else {
            TwitchToken twitchToken = hub.twitchToken;
            if (twitchToken != null) {
                String userAgent = hub.getUserAgent(selector);
                Flowable response;
                // matches tests the whole string, so any URL containing "clip" anywhere, even in a
                // channel name, takes the clip endpoints.
                if (Pattern.matches(".*(clip)+.*", mediaUrl)) {
                    if (hub.flavor.isKcFlavor()) {
                        TwitchVideoApi twitchVideoApi = hub.twitchApiService;
                        // The Authorization value is the token type and access token joined by one
                        // space. The client id is stored Base64-encoded and decoded with default
                        // flags into UTF-8 text.
                        String authorization = twitchToken.getAuthorizationType() + " " + twitchToken.getAccessToken();
                        byte[] bytesDecode = Base64.decode(TwitchAPI.INSTANCE.getCidKC(), 0);
                        response = twitchVideoApi.fetchClipsPrimary(videoId, authorization, new String(bytesDecode, Charsets.UTF_8), userAgent);
                    } else {
                        TwitchVideoApi twitchVideoApi2 = hub.twitchApiService;
                        String authorization2 = twitchToken.getAuthorizationType() + " " + twitchToken.getAccessToken();
                        byte[] bytesDecode2 = Base64.decode(TwitchAPI.INSTANCE.getCid(), 0);
                        response = twitchVideoApi2.fetchClipsSecondary(videoId, authorization2, new String(bytesDecode2, Charsets.UTF_8), userAgent);
                    }
                } else if (hub.flavor.isKcFlavor()) {
                    TwitchVideoApi twitchVideoApi3 = hub.twitchApiService;
                    String authorization3 = twitchToken.getAuthorizationType() + " " + twitchToken.getAccessToken();
                    byte[] bytesDecode3 = Base64.decode(TwitchAPI.INSTANCE.getCidKC(), 0);
                    response = twitchVideoApi3.fetchVideosSecondary(videoId, authorization3, new String(bytesDecode3, Charsets.UTF_8), userAgent);
                } else {
                    TwitchVideoApi twitchVideoApi4 = hub.twitchApiService;
                    String authorization4 = twitchToken.getAuthorizationType() + " " + twitchToken.getAccessToken();
                    byte[] bytesDecode4 = Base64.decode(TwitchAPI.INSTANCE.getCid(), 0);
                    response = twitchVideoApi4.fetchVideosPrimary(videoId, authorization4, new String(bytesDecode4, Charsets.UTF_8), userAgent);
                }
                JsonMapper jsonMapper = JsonMapper.INSTANCE;
                Flowable mappedSingle = response.map(jsonMapper);
                BlobMapper blobMapper = BlobMapper.INSTANCE;
                // Errors from the request or from JsonMapper are replaced by the value BlobMapper
                // returns, so the stream reaches PromoMapper instead of failing here.
                tokenSingle = mappedSingle.onErrorReturn(blobMapper);
            }
            // tokenSingle stays null only when no token is held, which gives the same empty-list
            // start as a missing id.
            mediaSingle = tokenSingle == null ? Flowable.just(new ArrayList<>()) : tokenSingle;
        }
        return mediaSingle.flatMap(new PromoMapper(mediaUrl, hub, parser, 1));
    }
}
