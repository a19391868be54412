/*
 * Renders already-downloaded HTML in a fresh WebView, so the page's own scripts run and a
 * configured parser can report results. subscribe() creates a child scrapper that shares the
 * owner's watched resource patterns and wires in a ResultCallback that feeds the emitter. It then
 * configures the WebView, injects an onload script that calls the chosen parser, and loads the
 * page. When a WebView exists, disposing the Flowable cancels the child scrapper.
 */
package app.scrape;

import android.content.Context;
import android.webkit.WebView;

import kotlin.jvm.internal.Ref;

import app.config.AppConfig2;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

import logging.Logger;

import kotlin.text.StringsKt;

public final class HtmlLoadAction implements FlowableOnSubscribe {
    public final WebViewScrapper owner;
    public final Context context;
    public final String pageUrl;
    public final AppConfig2 contentParser;
    public final String html;
    public final boolean mobileParser;
    public final Ref.BooleanRef foundResources;
    public final String url;

    public HtmlLoadAction(WebViewScrapper webViewScrapper, Context context, String pageUrl, AppConfig2 contentParser, String html, boolean mobileParser, Ref.BooleanRef resultCollector, String url) {
        this.owner = webViewScrapper;
        this.context = context;
        this.pageUrl = pageUrl;
        this.contentParser = contentParser;
        this.html = html;
        this.mobileParser = mobileParser;
        this.foundResources = resultCollector;
        this.url = url;
    }

    @Override
    public final void subscribe(FlowableEmitter emitter) {
        String parser;
        WebViewScrapper webViewScrapper = this.owner;
        Context context = this.context;
        String pageUrl = this.pageUrl;
        AppConfig2 contentParser = this.contentParser;
        String html = this.html;
        boolean mobileParser = this.mobileParser;
        Ref.BooleanRef resultCollector = this.foundResources;
        String url = this.url;
        if (!emitter.isCancelled()) {
            WebViewScrapper pageScrapper = new WebViewScrapper(webViewScrapper.watchResourcePatterns);
            ResultCallback resultCallback = new ResultCallback(emitter, resultCollector, url, webViewScrapper);
            Logger.INSTANCE.debug("WebViewScrapper " + pageScrapper.instanceId + " scrapping downloaded html..." + pageUrl);
            pageScrapper.currentUrl = pageUrl;
            pageScrapper.resultCallback = resultCallback;
            pageScrapper.configureWebView(context, contentParser, mobileParser);
            // The mobile flag picks which AppConfig2 field supplies the parser's JavaScript
            // expression. That value is inserted unquoted into the script.
            if (mobileParser) {
                parser = contentParser.userId;
            } else {
                parser = contentParser.appId;
            }
            // Runs the parser on the page once the DOM has loaded.
            String script = "<script type='text/javascript'>window.onload = function(){(function(nativeData,parser){parser(nativeData);})('DOM_LOADED', " + parser + ");};</script>";
            // The script goes only before the first case-sensitive "</head>". HTML without one
            // loads unchanged, so the parser is never injected.
            String page = StringsKt.replaceFirst(html, "</head>", script + "</head>", false);
            WebView webView = pageScrapper.webView;
            if (webView != null) {
                emitter.setCancellable(pageScrapper::cancel);
                // pageUrl serves as the base URL, so relative links and scripts resolve against
                // the original address; the null history URL leaves none set.
                webView.loadDataWithBaseURL(pageScrapper.currentUrl, page, "text/html", "UTF-8", (String) null);
            }
        }
    }
}
