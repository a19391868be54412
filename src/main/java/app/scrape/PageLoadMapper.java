/*
 * Turns a downloaded page into a Flowable that renders it in a WebView. Given the HTML and URL
 * pair from the download step, apply() builds an HtmlLoadAction from the scrapper settings
 * captured at construction plus a fresh shared flag. It buffers emissions without limit.
 */
package app.scrape;

import android.content.Context;

import kotlin.jvm.internal.Ref;

import app.config.AppConfig2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

import kotlin.Pair;

/**
 * Each apply() call returns a new Flowable, and each subscription to it builds its own WebView
 * scrapper.
 */
public final class PageLoadMapper implements Function<Pair<String, String>, Flowable<Pair<String, String>>> {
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
    public final Flowable<Pair<String, String>> apply(Pair<String, String> obj) {
        WebViewScrapper webViewScrapper = this.owner;
        Context context = this.context;
        String pageUrl = this.pageUrl;
        AppConfig2 contentParser = this.contentParser;
        boolean mobile = this.mobile;
        Pair pair = obj;
        // The first value is the page HTML and the second is its final URL, in the order
        // DownloadAction emits them. The pageUrl captured at construction is kept separately and
        // becomes the base URL.
        String html = (String) pair.component1();
        String url = (String) pair.component2();
        Ref.BooleanRef resultCollector = new Ref.BooleanRef();
        // A new ResultCollector per page keeps resources from different pages apart. Subscription
        // happens on the main thread, where the WebView is made.
        return Flowable.create(new HtmlLoadAction(webViewScrapper, context, pageUrl, contentParser, html, mobile, resultCollector, url), BackpressureStrategy.BUFFER).subscribeOn(AndroidSchedulers.mainThread());
    }
}
