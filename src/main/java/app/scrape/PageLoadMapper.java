package app.scrape;

import android.content.Context;

import collect.ResultCollector;

import app.config.AppConfig2;

import functions.ClickHandler;

import kotlin.Pair;

import schedulers.SchedulerProvider;

import streams.MediaSingle;

/**
 * Maps each downloaded (html, url) pair to a Single that renders the html in a new WebView and
 * gathers found resources.
 */
public final class PageLoadMapper implements ClickHandler {
    public final WebViewScrapper owner;
    public final Context context;
    public final String pageUrl;
    public final AppConfig2 contentParser;
    public final boolean mobile;

    public PageLoadMapper(WebViewScrapper webViewScrapper, Context context, String pageUrl, AppConfig2 contentParser, boolean mobile) {
        this.owner = webViewScrapper;
        this.context = context;
        this.pageUrl = pageUrl;
        this.contentParser = contentParser;
        this.mobile = mobile;
    }

    @Override
    public final Object apply(Object obj) {
        WebViewScrapper webViewScrapper = this.owner;
        Context context = this.context;
        String pageUrl = this.pageUrl;
        AppConfig2 contentParser = this.contentParser;
        boolean mobile = this.mobile;
        // Expects the pair DownloadAction emits: page html first, final url second, which may be
        // empty.
        Pair pair = (Pair) obj;
        String html = (String) pair.component1();
        String url = (String) pair.component2();
        ResultCollector resultCollector = new ResultCollector();
        // A new ResultCollector per page keeps resources from different pages apart. Subscription
        // happens on the io scheduler.
        return MediaSingle.create(new HtmlLoadAction(webViewScrapper, context, pageUrl, contentParser, html, mobile, resultCollector, url), 3).subscribeOn(SchedulerProvider.io());
    }
}
