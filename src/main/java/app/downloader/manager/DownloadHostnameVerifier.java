/*
 * Decides TLS hostname checks for download connections. A host matching any entry of the
 * configured download whitelist is accepted at once. Every other host is judged by OkHttp's
 * default verifier against the session's certificate. The list is read from the manager's config
 * on each call, so a changed list applies from the next connection.
 */
package app.downloader.manager;

import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class DownloadHostnameVerifier implements HostnameVerifier {
    public final TotalDownloadManager manager;

    public DownloadHostnameVerifier(TotalDownloadManager totalDownloadManager) {
        this.manager = totalDownloadManager;
    }

    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        TotalDownloadManager manager = this.manager;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        List<String> trustedHosts = manager.getDownloadConfig().getDownloadWhitelistHostnames();
        boolean matched = false;
        // A null or empty list leaves matched false, so every host goes to the default verifier.
        if (trustedHosts != null && !trustedHosts.isEmpty()) {
            Iterator<String> it = trustedHosts.iterator();
            while (it.hasNext()) {
                String next = it.next();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hostname, "hostname");
                if (matchesHost(hostname, next)) {
                    matched = true;
                    break;
                }
            }
        }
        // Hosts not matching the configured list fall back to the default verifier
        if (!matched) {
            okhttp3.internal.tls.OkHostnameVerifier defaultVerifier = okhttp3.internal.tls.OkHostnameVerifier.INSTANCE;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hostname, "hostname");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(session, "session");
            if (!defaultVerifier.verify(hostname, session)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares case-insensitively after trimming, with one leading dot dropped from the entry; the
     * host matches the entry itself or any name ending in a dot plus the entry. With entry
     * ".Example.com", "example.com" and "cdn.example.com" match but "badexample.com" does not, and
     * an entry of only "." or spaces never matches.
     */
    private static boolean matchesHost(String hostname, String configured) {
        if (configured == null) {
            return false;
        }
        String host = hostname.trim().toLowerCase(java.util.Locale.ROOT);
        String entry = configured.trim().toLowerCase(java.util.Locale.ROOT);
        if (entry.startsWith(".")) {
            entry = entry.substring(1);
        }
        if (entry.isEmpty()) {
            return false;
        }
        return host.equals(entry) || host.endsWith("." + entry);
    }
}
