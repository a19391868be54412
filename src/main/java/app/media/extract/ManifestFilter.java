/*
 * Checks one (page content, referer) pair from the JSON request before parsing it. Content that
 * mentions manifest_restricted raises RestrictedException. A referer that contains any entry of
 * the config's allowedIds raises StorageException with a readable message. Pairs that pass are
 * parsed on the service scheduler by WebPageMapper in mode 1, then turned into media by
 * PlaybackResultHandler in kind 0. The exceptions thrown here are the types that the fallback
 * handlers pass on instead of retrying.
 */
package app.media.extract;

import app.config.AppConfig2;
import com.code.domain.app.model.ContentSelector;
import errors.RestrictedException;
import exceptions.StorageException;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ManifestFilter implements io.reactivex.rxjava3.functions.Function {
    public final AppConfig2 contentParser;
    public final PinterestService service;
    public final String mediaUrl;
    public final ContentSelector contentSelector;

    public ManifestFilter(AppConfig2 contentParser, PinterestService service, String mediaUrl, ContentSelector contentSelector) {
        this.contentParser = contentParser;
        this.service = service;
        this.mediaUrl = mediaUrl;
        this.contentSelector = contentSelector;
    }

    @Override
    public final Object apply(Object obj) throws RestrictedException, StorageException {
        AppConfig2 contentParser = this.contentParser;
        PinterestService this$0 = this.service;
        String mediaUrl = this.mediaUrl;
        ContentSelector contentSelector = this.contentSelector;
        Pair manifestPair = (Pair) obj;
        Intrinsics.checkNotNullParameter(contentParser, "$contentParser");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
        Intrinsics.checkNotNullParameter(contentSelector, "$contentSelector");
        String pageContent = (String) manifestPair.getFirst();
        String referer = (String) manifestPair.getSecond();
        boolean blocked = false;
        // The match is a case-sensitive substring test anywhere in the content, so a page
        // containing manifest_restricted fails before any blocking check or parsing.
        if (StringsKt.contains(pageContent, "manifest_restricted", false)) {
            throw new RestrictedException(pageContent);
        }
        // The first list entry found inside the referer blocks the pair and stops the loop. A null
        // list blocks nothing, and an empty-string entry would match every referer.
        List<String> list = contentParser.allowedIds;
        if (list != null) {
            for (String entry : list) {
                if (StringsKt.contains(referer, entry, false)) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) {
            // The message is the localized not-found text, then the requested URL on a new line,
            // then an arrow, a prohibition sign and the referer that matched.
            throw new StorageException(new StringBuilder()
                    .append(this$0.context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_media_not_found_message_details))
                    .append('\n').append(mediaUrl).append("\n==> \ud83d\udeab ").append(referer).toString());
        }
        // subscribeOn moves the parsing onto the service scheduler. The referer travels on to
        // PlaybackResultHandler as its text, so the loader receives the URL that was actually
        // served, not only the requested one.
        return Flowable.just(pageContent).subscribeOn(this$0.scheduler).flatMap(new WebPageMapper(this$0, 1)).flatMap(new PlaybackResultHandler(this$0, referer, contentSelector, mediaUrl));
    }
}
