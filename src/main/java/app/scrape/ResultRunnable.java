package app.scrape;

import callbacks.ResultListener;

import app.adblock.PageEvent;

import scraping.ScrapeCallback;
import scraping.ScrapeSession;
import scraping.ScrapeState;

import text.StringExtensions;

/**
 * Runnable with two tasks, fixed by the constructor used. Kind 0 reports a page script result and
 * may cancel the scrapper. Kind 1 forwards a request to ScrapeSession.processRequest.
 */
public final class ResultRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ResultRunnable(String event, WebViewScrapper webViewScrapper, ResultListener resultListener, String result) {
        this.kind = 0;
        this.first = event;
        this.third = webViewScrapper;
        this.fourth = resultListener;
        this.second = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String event = (String) this.first;
                WebViewScrapper webViewScrapper = (WebViewScrapper) this.third;
                ResultListener resultListener = (ResultListener) this.fourth;
                String result = (String) this.second;
                PageEvent finishedLoad = PageEvent.FINISHED_LOAD;
                PageEvent matchedEvent = null;
                // Matches the event against each PageEvent title or constant name, ignoring case.
                // A null or unknown event leaves matchedEvent null, which counts as "not
                // FINISHED_LOAD".
                if (event != null) {
                    PageEvent[] values = PageEvent.values();
                    int length = values.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        PageEvent candidate = values[index];
                        if (!StringExtensions.equals(candidate.getTitle(), event, true) && !StringExtensions.equals(candidate.name(), event, true)) {
                            index++;
                        } else {
                            matchedEvent = candidate;
                            break;
                        }
                    }
                }
                // Both flags only ever become true here. busy records that a finished-load event
                // was seen, cancelled that some other event was seen. done needs both, in either
                // order.
                webViewScrapper.busy = webViewScrapper.busy || matchedEvent == finishedLoad;
                boolean done = true;
                webViewScrapper.cancelled = webViewScrapper.cancelled || matchedEvent != finishedLoad;
                if (!(webViewScrapper.busy && webViewScrapper.cancelled)) {
                    done = false;
                }
                if (resultListener != null) {
                    // The listener hears done before cancel() runs.
                    resultListener.onResult(result, webViewScrapper.currentUrl, event, done);
                }
                if (done) {
                    webViewScrapper.cancel();
                    return;
                }
                return;
            default:
                ScrapeSession.ScrapeRequest scrapeRequest = (ScrapeSession.ScrapeRequest) this.first;
                ((ScrapeSession) this.second).processRequest(scrapeRequest.url, scrapeRequest.name, (ScrapeState) this.third, (ScrapeCallback) this.fourth);
                return;
        }
    }

    public ResultRunnable(ScrapeSession.ScrapeRequest scrapeRequest, ScrapeSession scrapeSession, ScrapeState scrapeState, ScrapeCallback scrapeCallback) {
        this.kind = 1;
        this.first = scrapeRequest;
        this.second = scrapeSession;
        this.third = scrapeState;
        this.fourth = scrapeCallback;
    }
}
