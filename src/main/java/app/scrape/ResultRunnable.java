/*
 * Processes one script result reported by a scraping WebView. run() maps the event string to a
 * PageEvent and updates the scrapper's busy and cancelled flags under its lock. It then passes the
 * result, the current URL, the event and a done flag to the listener, and cancels the scrapper
 * once done is true.
 */
package app.scrape;

import kotlin.jvm.functions.Function4;

import app.adblock.PageEvent;

import kotlin.text.StringsKt;

/**
 * Reports a page script result and may cancel the scrapper (kind 0; the library's kind 1 is left
 * out).
 */
public final class ResultRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ResultRunnable(String event, WebViewScrapper webViewScrapper, Object resultListener, String result) {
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
                Function4 resultListener = (Function4) this.fourth;
                String result = (String) this.second;
                PageEvent finishedLoad = PageEvent.FINISHED_LOAD;
                PageEvent matchedEvent = null;
                // The event matches a PageEvent by title or by enum name, ignoring case. A null or
                // unknown event leaves matchedEvent null, which counts as not FINISHED_LOAD.
                if (event != null) {
                    PageEvent[] values = PageEvent.values();
                    int length = values.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        PageEvent candidate = values[index];
                        if (!StringsKt.equals(candidate.getTitle(), event, true) && !StringsKt.equals(candidate.name(), event, true)) {
                            index++;
                        } else {
                            matchedEvent = candidate;
                            break;
                        }
                    }
                }
                boolean done;
                // Locking on the scrapper makes the flag updates and the listener call one step
                // for other code that locks the same scrapper.
                synchronized (webViewScrapper) {
                    webViewScrapper.busy = webViewScrapper.busy || matchedEvent == finishedLoad;
                    done = true;
                    webViewScrapper.cancelled = webViewScrapper.cancelled || matchedEvent != finishedLoad;
                    // busy latches after a FINISHED_LOAD event and cancelled latches after any
                    // other event; done needs both. Example: FINISHED_LOAD gives done false, and a
                    // later unknown event then gives done true.
                    if (!(webViewScrapper.busy && webViewScrapper.cancelled)) {
                        done = false;
                    }
                    if (resultListener != null) {
                        resultListener.invoke(result, webViewScrapper.currentUrl, event, done);
                    }
                }
                if (done) {
                    // cancel() runs outside the lock, after the listener has already received done
                    // as true.
                    webViewScrapper.cancel();
                    return;
                }
                return;
        }
    }
}
