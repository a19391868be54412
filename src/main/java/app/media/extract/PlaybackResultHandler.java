/*
 * Two unrelated mappers share this class, and the integer kind picks one in apply. Kind 0 wraps a
 * parsed pin response in a Flowable driven by PinMediaLoader. Any other kind enriches a MediaFile
 * from the first item of a video list: it sets the id, title, description, thumbnail and duration,
 * strips dots from the title and copies shared values to the children. For live streams it also
 * makes sure exactly one audio-only child sits at the end of the child list. In that second mode
 * the MediaFile is changed in place and then returned.
 */
package app.media.extract;

import android.content.Context;

import app.codec.AdLoadListener;
import app.config.AppConfig2;
import com.code.data.model.pinterest.PinterestResponse;
import com.code.data.model.twitch.TwitchVideo;
import com.code.domain.app.model.ContentSelector;
import com.code.domain.app.model.MediaFile;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A mapper with two jobs chosen by kind: 0 builds a pin media loader, 1 fills a media file from
 * video data (the library's database branch merged into it is left out). What each field holds
 * depends on kind.
 */
public final class PlaybackResultHandler implements io.reactivex.rxjava3.functions.Function {
    /**
     * Selects the branch in apply: 0 for the pin loader, and any other value for video enrichment.
     */
    public final int kind;
    /**
     * Holds the service for kind 0, or the video data list otherwise.
     */
    public final Object owner;
    public final String text;
    /**
     * Holds the requested media URL for kind 0, or the TwitchScraperHub otherwise.
     */
    public final Object payload;
    /**
     * Holds the content selector for kind 0, or the config otherwise.
     */
    public final Object extra;

    /**
     * Generic form used for the enrichment branch. Each argument must match the casts done in
     * apply for that kind, or apply fails with ClassCastException.
     */
    public PlaybackResultHandler(Object owner, String text, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Pin form: the URL goes into payload and the selector into extra, which is the reverse of the
     * argument order. apply reads them back the same way.
     */
    public PlaybackResultHandler(PinterestService this$0, String finalUrl, ContentSelector contentSelector, String mediaUrl) {
        this.kind = 0;
        this.owner = this$0;
        this.text = finalUrl;
        this.extra = contentSelector;
        this.payload = mediaUrl;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                PinterestService this$0 = (PinterestService) this.owner;
                String finalUrl = this.text;
                ContentSelector contentSelector = (ContentSelector) this.extra;
                String mediaUrl = (String) this.payload;
                PinterestResponse session = (PinterestResponse) obj;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(finalUrl, "$finalUrl");
                Intrinsics.checkNotNullParameter(contentSelector, "$contentSelector");
                Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
                // LATEST backpressure keeps only the newest undelivered item if the subscriber
                // falls behind the loader.
                return Flowable.create(new AdLoadListener(new PinMediaLoader(this$0, finalUrl, contentSelector, mediaUrl, session), 9), BackpressureStrategy.LATEST);
            }
            default: {
                // In this branch, owner, payload and extra hold different types than in kind 0;
                // see the field comments.
                List videoData = (List) this.owner;
                String mediaUrl = this.text;
                TwitchScraperHub twitchService = (TwitchScraperHub) this.payload;
                AppConfig2 parser = (AppConfig2) this.extra;
                MediaFile mediaFile = (MediaFile) obj;
                Intrinsics.checkNotNullParameter(mediaUrl, "$mediaUrl");
                Intrinsics.checkNotNullParameter(twitchService, "this$0");
                Intrinsics.checkNotNullParameter(parser, "$parser");
                Intrinsics.checkNotNullExpressionValue(videoData, "videoData");
                // Only the first video is used. An empty list skips every field assignment below,
                // yet the title cleanup and the child handling still run.
                TwitchVideo twitchVideo = (TwitchVideo) CollectionsKt.firstOrNull(videoData);
                if (twitchVideo != null) {
                    String id = twitchVideo.getId();
                    if (id == null) {
                        // A video without its own id takes the requested URL as the id, so the id
                        // is never left null.
                        id = mediaUrl;
                    }
                    mediaFile.setId(id);
                    String title = twitchVideo.getTitle();
                    if (title == null) {
                        title = "";
                    }
                    mediaFile.setTitle(title);
                    mediaFile.setDescription(twitchVideo.getDescription());
                    String sizedThumbnailUrl = twitchVideo.getSizedThumbnailUrl();
                    if (sizedThumbnailUrl == null) {
                        sizedThumbnailUrl = "";
                    }
                    mediaFile.setThumbUrl(sizedThumbnailUrl);
                    String duration = twitchVideo.getDuration();
                    // Duration stays 0 when the value is null, empty or not parseable.
                    long durationMs = 0L;
                    if (duration != null) {
                        long seconds = 0L;
                        if (duration.length() > 0) {
                            // "1h2m3s" becomes "1:2:3" before splitting into parts
                            List parts = StringsKt.split(StringsKt.replace(new Regex("[hm]").replace(duration, ":"), "s", "", false), new String[]{":"},
                                    false, 0);
                            // seconds is assigned only after every part has parsed, so a
                            // NumberFormatException leaves it at 0 instead of a partial sum.
                            try {
                                if (parts.size() > 2) {
                                    long hours = Long.parseLong((String) parts.get(0)) * 3600;
                                    long minutes = Long.parseLong((String) parts.get(1)) * 60 + hours;
                                    seconds = Long.parseLong((String) parts.get(2)) + minutes;
                                } else if (parts.size() > 1) {
                                    seconds = Long.parseLong((String) parts.get(0)) * 60
                                            + Long.parseLong((String) parts.get(1));
                                } else {
                                    seconds = Long.parseLong((String) parts.get(0));
                                }
                            } catch (Throwable th) {
                                timber.log.Timber.i(new StringBuilder("Error parsing duration ")
                                        .append(th.getMessage()).toString());
                            }
                        }
                        // Converts to milliseconds; for example, 3723 s becomes 3723000.
                        durationMs = seconds * 1000;
                    }
                    mediaFile.setDuration(durationMs);
                }
                // The parent title is captured before the dots are replaced, so it keeps the
                // original text while the title itself does not.
                mediaFile.setParentTitle(mediaFile.getTitle());
                // Every dot becomes a space; for example, clip.part.1 becomes clip part 1.
                mediaFile.setTitle(StringsKt.replace(mediaFile.getTitle(), ".", " ", false));
                Iterable<MediaFile> children = mediaFile.getChildren();
                if (children != null) {
                    // Each child takes the cleaned title as both its title and its parent title,
                    // along with the parent's duration, thumbnail and region flag.
                    for (MediaFile child : children) {
                        child.setTitle(mediaFile.getTitle());
                        child.setDuration(mediaFile.getDuration());
                        child.setThumbUrl(mediaFile.getThumbUrl());
                        child.setRegionDownloadable(mediaFile.getRegionDownloadable());
                        child.setParentTitle(mediaFile.getTitle());
                    }
                }
                // Live streams are marked downloadable, and that change happens after the loop
                // above, so the children keep the earlier value. The first child whose URL
                // contains /audio_only is taken as the audio track.
                if (mediaFile.isLiveStream()) {
                    mediaFile.setRegionDownloadable(true);
                    Iterable<MediaFile> children2 = mediaFile.getChildren();
                    MediaFile audioChild = null;
                    if (children2 != null) {
                        Iterator<MediaFile> it = children2.iterator();
                        while (it.hasNext()) {
                            MediaFile next = it.next();
                            String childUrl = next.getMediaUrl();
                            if (childUrl != null && StringsKt.contains(childUrl, "/audio_only", false)) {
                                audioChild = next;
                                break;
                            }
                        }
                        if (audioChild != null) {
                            Context context = twitchService.context;
                            Intrinsics.checkNotNullParameter(context, "context");
                            String resolution;
                            try {
                                String packageName = context.getPackageName();
                                // The resource is looked up by name, and getIdentifier returns 0
                                // when it is absent. Both that case and any exception leave the
                                // resolution null.
                                int identifier = context.getResources().getIdentifier("title_audio_only", "string", packageName);
                                if (identifier != 0) {
                                    resolution = context.getString(identifier);
                                } else {
                                    resolution = null;
                                }
                            } catch (Exception e2) {
                                timber.log.Timber.e(e2);
                                resolution = null;
                            }
                            audioChild.setResolution(resolution);
                            audioChild.setEmbedded(false);
                            audioChild.setAudio(true);
                            // A title without an extension gets .m4a appended; for example, live
                            // becomes live.m4a, while live.ts becomes live.m4a through
                            // replacement.
                            String extension = FilesKt.getExtension(new File(audioChild.getTitle()));
                            if (extension.length() == 0) {
                                audioChild.setTitle(audioChild.getTitle() + ".m4a");
                            } else {
                                audioChild.setTitle(StringsKt.replace(audioChild.getTitle(), extension, "m4a", false));
                            }
                        }
                    }
                    // When no audio child exists, one is made by copying the first child. This
                    // also covers a null child list, in which case nothing is added.
                    if (audioChild == null) {
                        List<MediaFile> children3 = mediaFile.getChildren();
                        if (children3 != null) {
                            MediaFile first = CollectionsKt.firstOrNull(children3);
                            if (first != null) {
                                MediaFile copy = MediaFile.copy(first);
                                Context context2 = twitchService.context;
                                Intrinsics.checkNotNullParameter(context2, "context");
                                String resolution2;
                                try {
                                    String packageName2 = context2.getPackageName();
                                    int identifier2 = context2.getResources().getIdentifier("title_audio_only", "string", packageName2);
                                    if (identifier2 != 0) {
                                        resolution2 = context2.getString(identifier2);
                                    } else {
                                        resolution2 = null;
                                    }
                                } catch (Exception e3) {
                                    timber.log.Timber.e(e3);
                                    resolution2 = null;
                                }
                                copy.setResolution(resolution2);
                                // Each key in the audio_only settings map is a regex and its value
                                // the replacement. They run one after another on the result of the
                                // previous one, in HashMap iteration order. A null URL stays null.
                                Map map = (HashMap<String, String>) parser.nestedSettings.get("audio_only");
                                if (map != null) {
                                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                        String copyUrl = copy.getMediaUrl();
                                        copy.setMediaUrl(copyUrl != null
                                                ? new Regex((String) entry.getKey()).replace(copyUrl, (String) entry.getValue())
                                                : null);
                                    }
                                }
                                copy.setEmbedded(false);
                                copy.setAudio(true);
                                String extension2 = FilesKt.getExtension(new File(copy.getTitle()));
                                if (extension2.length() == 0) {
                                    copy.setTitle(copy.getTitle() + ".m4a");
                                } else {
                                    copy.setTitle(StringsKt.replace(copy.getTitle(), extension2, "m4a", false));
                                }
                                ArrayList arrayList = new ArrayList();
                                List<MediaFile> children4 = mediaFile.getChildren();
                                // The child list cannot be null here, because the first child was
                                // just read from it.
                                Intrinsics.checkNotNull(children4);
                                arrayList.addAll(children4);
                                // The made-up audio child is appended after all the existing
                                // children.
                                arrayList.add(copy);
                                mediaFile.setChildren(arrayList);
                            }
                        }
                    } else {
                        // The list is rebuilt as every child with a non-null URL lacking
                        // /audio_only, followed by the chosen audio child. Children with a null
                        // URL and any extra audio-only children are dropped, so the audio child
                        // appears once, at the end.
                        Iterable<MediaFile> children5 = mediaFile.getChildren();
                        ArrayList videoChildren = null;
                        if (children5 != null) {
                            videoChildren = new ArrayList();
                            for (MediaFile child : children5) {
                                String childUrl = child.getMediaUrl();
                                if (childUrl != null && !StringsKt.contains(childUrl, "/audio_only", false)) {
                                    videoChildren.add(child);
                                }
                            }
                        }
                        ArrayList arrayList2 = new ArrayList();
                        if (videoChildren != null) {
                            arrayList2.addAll(videoChildren);
                        }
                        arrayList2.add(audioChild);
                        mediaFile.setChildren(arrayList2);
                    }
                }
                return mediaFile;
            }
        }
    }
}
