package app.media.extract;

import android.database.Cursor;

import app.codec.ResultAdapter;
import app.config.AppConfig2;
import com.code.data.model.webview.WebViewResult;
import errors.RestrictedException;
import exceptions.StorageException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * One class backs several callbacks. $r8$classId picks the branch in apply, and the types of
 * f$0..f$2 depend on that id, so the constructor arguments must match the id used.
 */
public final class ResultMapper implements cg.d_2, z7.p_2.a_2, ea.o_2.a_2 {
    public final int $r8$classId;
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
        // Every throwable, checked ones included, leaves through sneakyThrow unchanged, so apply
        // needs no throws clause.
        try {
            switch (this.$r8$classId) {
                // Id 0: pair.a() is the download text and pair.b() the manifest URL. The checks
                // run in a fixed order: blocked patterns, then the restricted marker, then
                // parsing.
                case 0: {
                    AppConfig2 contentParser = (AppConfig2) this.f$0;
                    PinterestService service = (PinterestService) this.f$1;
                    String mediaUrl = (String) this.f$2;
                    ug.g_2 pair = (ug.g_2) obj;
                    String downloadUrl = (String) pair.a();
                    String manifestUrl = (String) pair.b();
                    List<String> blockedPatterns = contentParser.currentDownloadUrl;
                    boolean blocked;
                    // A null or empty pattern list never blocks.
                    if (blockedPatterns != null) {
                        if (!blockedPatterns.isEmpty()) {
                            Iterator<String> patternIterator = blockedPatterns.iterator();
                            while (true) {
                                if (!patternIterator.hasNext()) {
                                    blocked = false;
                                    break;
                                }
                                if (nh.o_2.d0(manifestUrl, (String) patternIterator.next(), false)) {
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
                        throw new StorageException(service.context.getString(com.tiktokio.tiktokdownloader.tiktokvideodownloader.R.string.error_media_not_found_message_details) + '\n' + mediaUrl + "\n==> 🚫 " + manifestUrl);
                    }
                    // This test runs only after the pattern test. A blocked manifest therefore
                    // reports StorageException even when this marker is also present.
                    if (nh.o_2.d0(downloadUrl, "manifest_restricted", false)) {
                        throw new RestrictedException(downloadUrl);
                    }
                    th.u_2 directUrl = null;
                    // Text that builds as a URL is used as both thumb and URL. Any other text is
                    // read as a JSON list of results.
                    try {
                        th.u_2.a_2 urlBuilder = new th.u_2.a_2();
                        urlBuilder.d(null, downloadUrl);
                        directUrl = urlBuilder.a();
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
                        List results = (List) service.dataUtils.fromJson(downloadUrl, type);
                        // A null parse fails with the media URL in the message. An empty list
                        // falls through to the NoSuchElementException below.
                        if (results == null) {
                            throw new Exception("PinterestService parsed result empty ".concat(mediaUrl));
                        }
                        // first result whose URL is a valid HTTP URL
                        Iterator resultIterator = results.iterator();
                        while (true) {
                            if (!resultIterator.hasNext()) {
                                throw new NoSuchElementException("Collection contains no element matching the predicate.");
                            }
                            result = (WebViewResult) resultIterator.next();
                            String url = result.getUrl();
                            // Entries with a null or empty URL, or with one that fails to build,
                            // are skipped. The first entry that builds is returned.
                            if (url != null && url.length() != 0) {
                                String candidateUrl = result.getUrl();
                                th.u_2 parsedUrl = null;
                                try {
                                    th.u_2.a_2 urlBuilder = new th.u_2.a_2();
                                    urlBuilder.d(null, candidateUrl);
                                    parsedUrl = urlBuilder.a();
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
                // Every other id reads cursor rows into events, adding one z7.b_2 per row, and
                // returns null. Column 0 is the id, 4 the encoding, 5 the inline bytes, 6 a
                // nullable code and 7 the inline flag.
                default: {
                    z7.p_2 eventStore = (z7.p_2) this.f$0;
                    List events = (List) this.f$1;
                    s7.q transportContext = (s7.q) this.f$2;
                    Cursor cursor = (Cursor) obj;
                    p7.b_2 defaultEncoding = z7.p_2.f;
                    // Throws before any row is read if f$0 is null.
                    Objects.requireNonNull(eventStore);
                    while (cursor.moveToNext()) {
                        long eventId = cursor.getLong(0);
                        boolean inlinePayload = cursor.getInt(7) != 0;
                        s7.m_2.a_2 builder = s7.m_2.a();
                        builder.f(cursor.getString(1));
                        builder.e(cursor.getLong(2));
                        builder.g(cursor.getLong(3));
                        if (inlinePayload) {
                            String encoding = cursor.getString(4);
                            // A null encoding falls back to z7.p_2.f, in both branches.
                            s7.l_2 payload = new s7.l_2(encoding == null ? z7.p_2.f : new p7.b_2(encoding), cursor.getBlob(5));
                            ((s7.h_2.b_2) builder).c = payload;
                        } else {
                            // When the payload is not inline, the bytes come from the
                            // event_payloads rows for this id, ordered by sequence_num and passed
                            // through N with CURSOR_BLOBS_ALT.
                            String encoding = cursor.getString(4);
                            s7.l_2 payload = new s7.l_2(encoding == null ? z7.p_2.f : new p7.b_2(encoding),
                                    (byte[]) z7.p_2.N(eventStore.y().query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                            new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), ResultAdapter.CURSOR_BLOBS_ALT));
                            ((s7.h_2.b_2) builder).c = payload;
                        }
                        // The code is set only for a non-null column 6; otherwise builder.b keeps
                        // its prior value.
                        if (!cursor.isNull(6)) {
                            Integer code = cursor.getInt(6);
                            ((s7.h_2.b_2) builder).b = code;
                        }
                        s7.m_2 event = builder.c();
                        events.add(new z7.b_2(eventId, transportContext, event));
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void c(Object obj) {
        ((e8.b_2) obj).r0();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable out as it is. The RuntimeException return
        // type only lets callers write "throw".
        throw (T) thrown;
    }
}
