/*
 * Groups several small callbacks in one class, and the kind value fixed at construction picks the
 * branch that apply and fromBundle run; the public constants are preset instances. apply reads a
 * name or result, turns an (attempt count, error) pair into a delayed retry or an error, or joins
 * every blob in a cursor's first column into one byte array. fromBundle rebuilds a message, a
 * PatternHolder or an HLS fetch list from a Bundle. newResult builds the pair that the retry
 * branches read, and the other methods cast their argument and forward one call.
 */
package app.codec;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.common.collect.n0_2;
import com.google.firebase.FirebaseCommonRegistrar;

import components.VersionComponent;
import drm.DrmEvents;
import drm.DrmInitInfo;
import errors.RestrictedException;
import exceptions.StorageException;
import files.FileEntry;
import functions.ClickHandler;
import functions.Combiner;
import logging.Logger;
import mapping.Mapper;
import media.BundleStorable;
import media.BundledMessage;
import media.DeliveryContract;
import media.HLSFetchList;
import media.PatternHolder;
import metadata.TrackMetadata;
import model.NamedItem;
import model.ResultHolder;
import persistence.CursorProcessor;
import reactive.MediaSingle;
import reports.ReportJsonTransform;
import support.BundleUtils;
import support.ListenerRegistry;
import support.ValueConsumer;
import transport.Encoding;
import tuples.Pair;
import video.ColorSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static media.PatternHolder.dataKey;
import static media.PatternHolder.fieldKey;

// Набор небольших преобразователей; поведение выбирается по kind.
public final class ResultAdapter implements Mapper, MaxAdRevenueListener,
        ClickHandler, Combiner, CursorProcessor.Transform,
        BundleStorable.Factory, ValueConsumer, ListenerRegistry.Event, VersionComponent.Extractor,
        ReportJsonTransform.ObjectParser {
    /**
     * Kinds 0 and 1 are plain getters in apply, reading a NamedItem's name and a ResultHolder's
     * result.
     */
    public static final ResultAdapter NAME_EXTRACTOR = new ResultAdapter(0);

    public static final ResultAdapter RESULT_EXTRACTOR = new ResultAdapter(1);

    /**
     * Блобы по курсору.
     */
    public static final ResultAdapter BLOB_CONCATENATOR = new ResultAdapter(2);

    /**
     * Повторный запрос при ошибке.
     */
    public static final ResultAdapter RETRY_ON_ERROR = new ResultAdapter(3);

    /**
     * Блобы по курсору.
     */
    public static final ResultAdapter CURSOR_BLOBS = new ResultAdapter(4);

    /**
     * Повторный запрос при ошибке.
     */
    public static final ResultAdapter RETRY_ON_FAILURE = new ResultAdapter(5);

    /**
     * Блобы по курсору.
     */
    public static final ResultAdapter CURSOR_BLOBS_ALT = new ResultAdapter(6);
    /**
     * Kinds 7, 8 and 11 drive fromBundle and produce a BundledMessage, a PatternHolder and an
     * HLSFetchList.
     */
    public static final ResultAdapter BUNDLE_TO_MESSAGE = new ResultAdapter(7);
    public static final ResultAdapter BUNDLE_TO_CONFIG = new ResultAdapter(8);
    public static final ResultAdapter BUNDLE_TO_LIST = new ResultAdapter(11);
    /**
     * Kinds 12 and 13, like 2, 4 and 6, have no case of their own in apply and run its cursor
     * branch.
     */
    public static final ResultAdapter CURSOR_BLOBS_LATE = new ResultAdapter(12);
    public static final ResultAdapter CURSOR_BLOBS_LAST = new ResultAdapter(13);
    /**
     * Chooses the branch in apply and fromBundle, and unmatched values fall to the default
     * branches. In apply that is the cursor concatenation, and in fromBundle any value other than
     * 7 or 8 builds an HLS fetch list.
     */
    public final int kind;

    public ResultAdapter(int type) {
        kind = type;
    }

    /**
     * Expects a DrmEvents.Handler and only calls its handle method, so any other argument type
     * fails the cast.
     */
    @Override // ValueConsumer
    public void accept(Object reply) {
        ((DrmEvents.Handler) reply).handle();
    }

    @Override // VersionComponent.Extractor
    public String getAppInstanceId(Object app) {
        return FirebaseCommonRegistrar.a((Context) app);
    }

    @Override // ReportJsonTransform.ObjectParser
    public Object readFile(JsonReader r) throws IOException {
        // Fields are set as they are met, so key order in the JSON object does not matter. Unknown
        // names go through skipValue so the reader stays positioned on the next name.
        var ob = new FileEntry.Builder();

        r.beginObject();
        while (r.hasNext()) {
            switch (r.nextName()) {
                case "contents":
                    String s = r.nextString();
                    // The contents are Base64 text, decoded with the NO_WRAP flag before they are
                    // stored as bytes.
                    ob.setContents(
                            Base64.decode(s, Base64.NO_WRAP));
                    break;
                case "filename":
                    ob.setFilename(r.nextString());
                    break;
                default:
                    r.skipValue();
            }
        }
        r.endObject();
        return ob.build();
    }

    /**
     * Expects a DeliveryContract.DeliveryView and only calls its update method.
     */
    @Override // ListenerRegistry.Event
    public void release(Object opt) {
        ((DeliveryContract.DeliveryView) opt).update();
    }

    @Override // Combiner
    public Object newResult(Object error, Object count) {
        // Arguments arrive as (error, count), but the pair is stored count first. That matches the
        // Pair<Integer, Throwable> layout the retry branches of apply read back.
        return new Pair<>((Integer) count, (Throwable) error);
    }

    @Override // Mapper, ClickHandler, CursorProcessor.Transform
    public Object apply(Object v) {
        return switch (kind) {
            case 0 -> ((NamedItem) v).getName();
            case 1 -> ((ResultHolder) v).getResult();
            case 3 -> {
                var vl = (Pair<Integer, Throwable>) v;
                final long ATTEMPTS = 1;
                Integer head = vl.component1();
                Throwable exc = vl.component2();
                // Restricted and storage failures are never retried, whatever the count.
                var skip = exc instanceof RestrictedException
                        || exc instanceof StorageException;
                var count = head != null
                        ? (long) head : null;
                // With a count of 1 and an IOException, this retries through timer(1). A count of
                // 2, or a count of 0 with a StorageException, yields the error instead.
                if (!skip && count <= ATTEMPTS) {
                    var log = Logger.DEFAULT;
                    log.tag("SocialService retry " + head + " times");
                    log.error(exc);
                    yield MediaSingle.timer(head);
                } else yield MediaSingle.error(exc);
            }
            case 5 -> {
                var vl = (Pair<Integer, Throwable>) v;
                var log = Logger.DEFAULT;
                log.tag("TwitchService try when error");
                log.error(vl.getSecond());
                log.debug("TwitchService try retrial "
                        + vl.getFirst() + " times");
                Integer attempt = vl.getFirst();
                var count = attempt != null
                        ? (long) attempt : null;
                // Unlike case 3, every error type is retried here, and the timer gets the count
                // plus one. Attempt 0 gives timer(1), attempt 1 gives timer(2), and attempt 2
                // yields the error.
                yield count > 1 ? MediaSingle.error(vl.getSecond())
                        : MediaSingle.timer(++count);
            }
            default -> {
                Cursor cursor = (Cursor) v;
                Encoding encoding = CursorProcessor.ENCODING;
                List<byte[]> blobs = new ArrayList<>();
                int size = 0;
                // Reads column 0 from the cursor's current position to its end, keeping each blob
                // and summing the lengths so the result is allocated once.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    blobs.add(blob);
                    size += blob.length;
                }
                //concatenate
                byte[] res = new byte[size];
                // p is the write offset. Blobs of 3 and 5 bytes give an 8-byte array with the
                // second blob copied at offset 3, and an empty cursor gives a zero-length array.
                for (int i = 0, p = 0; i < blobs.size(); ++i) {
                    byte[] blob = blobs.get(i);
                    System.arraycopy(blob, 0, res, p, blob.length);
                    p += blob.length;
                }
                yield res;
            }
        };
    }

    @Override // BundleStorable.Factory
    public BundleStorable fromBundle(Bundle b) {
        return switch (kind) {
            case 7 -> new BundledMessage(b);
            case 8 -> {
                var def = PatternHolder.DEFAULT;
                var builder = new PatternHolder.Builder();
                if (b != null) {
                    // The class loader is set before any getParcelable call, so the parcelled
                    // metadata and DRM info are unmarshalled with the loader of BundleUtils.
                    b.setClassLoader(BundleUtils.class.getClassLoader());
                }
                // Each field falls back to the matching value in PatternHolder.DEFAULT when its
                // key is absent. drmInitData and projectionData have no fallback and stay null
                // when missing.
                builder.id = b.getString(fieldKey(0), def.id);
                builder.label = b.getString(fieldKey(1), def.label);
                builder.language = b.getString(fieldKey(2), def.language);
                builder.selectionFlags = b.getInt(fieldKey(3), def.selectionFlags);
                builder.roleFlags = b.getInt(fieldKey(4), def.roleFlags);
                builder.averageBitrate = b.getInt(fieldKey(5), def.averageBitrate);
                builder.peakBitrate = b.getInt(fieldKey(6), def.peakBitrate);
                builder.codecs = b.getString(fieldKey(7), def.codecs);
                TrackMetadata metadata = (TrackMetadata) b.getParcelable(fieldKey(8));
                builder.metadata = metadata == null ? def.metadata : metadata;
                builder.containerMimeType = b.getString(fieldKey(9), def.containerMimeType);
                builder.sampleMimeType = b.getString(fieldKey(10), def.sampleMimeType);
                builder.maxInputSize = b.getInt(fieldKey(11), def.maxInputSize);

                // байтовые массивы идут подряд, пока есть ключ
                List<byte[]> chunks = new ArrayList<>();
                // Chunks sit under dataKey(0), dataKey(1) and so on, and reading stops at the
                // first missing index. With keys 0 and 1 present and 2 absent, the list holds two
                // arrays, and no key after a gap is read.
                for (int i = 0; ; i++) {
                    byte[] data = b.getByteArray(dataKey(i));
                    if (data == null) break;
                    chunks.add(data);
                }
                // If dataKey(0) is absent, initializationData is an empty list rather than null.
                builder.initializationData = chunks;
                builder.drmInitData = (DrmInitInfo) b.getParcelable(fieldKey(13));
                builder.subsampleOffsetUs = b.getLong(fieldKey(14), def.subsampleOffsetUs);
                builder.width = b.getInt(fieldKey(15), def.width);
                builder.height = b.getInt(fieldKey(16), def.height);
                builder.frameRate = b.getFloat(fieldKey(17), def.frameRate);
                builder.rotationDegrees = b.getInt(fieldKey(18), def.rotationDegrees);
                builder.pixelWidthHeightRatio = b.getFloat(fieldKey(19), def.pixelWidthHeightRatio);
                builder.projectionData = b.getByteArray(fieldKey(20));
                builder.stereoMode = b.getInt(fieldKey(21), def.stereoMode);
                builder.colorInfo = (ColorSpec) BundleUtils
                        .fromNullableBundle(ColorSpec.FACTORY, b.getBundle(fieldKey(22)));
                builder.channelCount = b.getInt(fieldKey(23), def.channelCount);
                builder.sampleRate = b.getInt(fieldKey(24), def.sampleRate);
                builder.pcmEncoding = b.getInt(fieldKey(25), def.pcmEncoding);
                builder.encoderDelay = b.getInt(fieldKey(26), def.encoderDelay);
                builder.encoderPadding = b.getInt(fieldKey(27), def.encoderPadding);
                builder.accessibilityChannel = b.getInt(fieldKey(28), def.accessibilityChannel);
                builder.cryptoType = b.getInt(fieldKey(29), def.cryptoType);
                yield new PatternHolder(builder);
            }
            default -> {
                var defaults = HLSFetchList.DEFAULT;
                // The list is read from the key "0", which is zero in base 36. Each entry is
                // rebuilt through HLSFetch.FACTORY before being wrapped in a new HLSFetchList.
                ArrayList<Bundle> bundles = b.getParcelableArrayList(Integer
                        .toString(0, 36));
                List<HLSFetchList.HLSFetch> fromBundleList = BundleUtils.fromBundleList(
                        HLSFetchList.HLSFetch.FACTORY, bundles, n0_2.e);
                yield new HLSFetchList(fromBundleList);
            }
        };
    }

    @Override // MaxAdRevenueListener
    public void onAdRevenuePaid(MaxAd maxAd) {}
}
