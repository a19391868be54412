/*
 * Turns a pair of strings from a page parser into one WebViewResult, or fails the stream. The
 * first string is either a direct media URL or a JSON array of results, and the second is a
 * manifest URL. The manifest is checked against a configured pattern list first, then the first
 * string is checked for a restriction marker, and only then is a result produced. Any throwable
 * raised inside apply is rethrown unchanged.
 */
package app.media.extract;

import okhttp3.HttpUrl;
import app.config.AppConfig2;
import com.code.data.model.webview.WebViewResult;
import errors.RestrictedException;
import exceptions.StorageException;
import kotlin.Pair;
import kotlin.text.StringsKt;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Picks the media URL out of a downloaded Pinterest page's parser result (the library's cursor
 * branch merged into it is left out).
 */
public final class ResultMapper implements io.reactivex.rxjava3.functions.Function {
    public final int $r8$classId;
    /**
     * Captured values, cast in apply: f$0 is the AppConfig2 holding the pattern list, f$1 the
     * PinterestService supplying context and DataUtils, and f$2 the media URL used in error
     * messages.
     */
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;

    public ResultMapper(Object first, Object second, Object third, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
    }

    @Override
    public final Object apply(Object obj) {
        try {
            switch (this.$r8$classId) {
                default: {
                    AppConfig2 contentParser = (AppConfig2) this.f$0;
                    PinterestService service = (PinterestService) this.f$1;
                    String mediaUrl = (String) this.f$2;
                    Pair pair = (Pair) obj;
                    String downloadUrl = (String) pair.getFirst();
                    String manifestUrl = (String) pair.getSecond();
                    List<String> blockedPatterns = contentParser.allowedIds;
                    boolean blocked;
                    if (blockedPatterns != null) {
                        if (!blockedPatterns.isEmpty()) {
                            Iterator<String> patternIterator = blockedPatterns.iterator();
                            while (true) {
                                if (!patternIterator.hasNext()) {
                                    blocked = false;
                                    break;
                                }
                                if (StringsKt.contains(manifestUrl, (String) patternIterator.next(), false)) {
                                    blocked = true;
                                    break;
                                }
                            }
                        } else {
                            blocked = false;
                        }
                    } else {
                        blocked = false;
                    }
                    if (blocked) {
                        // The message puts the localized details text, the media URL and the
                        // offending manifest URL on separate lines.
                        throw new StorageException(service.context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_media_not_found_message_details) + '\n' + mediaUrl + "\n==> 🚫 " + manifestUrl);
                    }
                    // This check runs after the pattern list, so a blocked manifest takes
                    // precedence over a restricted download value.
                    if (StringsKt.contains(downloadUrl, "manifest_restricted", false)) {
                        throw new RestrictedException(downloadUrl);
                    }
                    // HttpUrl.get accepts only http and https URLs and throws
                    // IllegalArgumentException otherwise. A null here means the first value is not
                    // a URL, so it is parsed as JSON instead.
                    HttpUrl directUrl = null;
                    try {
                        directUrl = HttpUrl.get(downloadUrl);
                    } catch (IllegalArgumentException e) {
                        // not a valid URL, treated as JSON below
                    }
                    WebViewResult result;
                    if (directUrl != null) {
                        result = new WebViewResult();
                        result.setThumb(downloadUrl);
                        result.setUrl(downloadUrl);
                    } else {
                        Type type = new WebViewResultListToken2().getType();
                        // The JSON is read as a list of WebViewResult using the type token. A null
                        // result fails with a message naming the media URL.
                        List results = (List) service.dataUtils.fromJson(downloadUrl, type);
                        if (results == null) {
                            throw new Exception("PinterestService parsed result empty ".concat(mediaUrl));
                        }
                        // first result whose URL is a valid HTTP URL
                        Iterator resultIterator = results.iterator();
                        // Picks the first entry whose URL is non-empty and parses as an HTTP URL,
                        // skipping the rest. A list with no such entry, including an empty list,
                        // ends in NoSuchElementException.
                        while (true) {
                            if (!resultIterator.hasNext()) {
                                throw new NoSuchElementException("Collection contains no element matching the predicate.");
                            }
                            result = (WebViewResult) resultIterator.next();
                            String url = result.getUrl();
                            if (url != null && url.length() != 0) {
                                String candidateUrl = result.getUrl();
                                HttpUrl parsedUrl = null;
                                try {
                                    parsedUrl = HttpUrl.get(candidateUrl);
                                } catch (IllegalArgumentException e) {
                                    // not a valid URL, skipped
                                }
                                if (parsedUrl != null) {
                                    break;
                                }
                            }
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, so subscribers see
            // StorageException, RestrictedException or the parse failure itself rather than a
            // wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so this rethrows the same object. The
        // RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
