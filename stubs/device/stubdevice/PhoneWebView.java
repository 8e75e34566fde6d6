/*
 * Part of the phone stand-in (test scope): the phone's WebView. Robolectric's own WebView only
 * records what it is given. This one loads a page as a phone does: an http(s) URL is fetched on a
 * thread of its own (from the server stand-in on this machine), data given to loadDataWithBaseURL
 * is the page itself; onPageStarted comes first, and once the page is in, its history entry,
 * doUpdateVisitedHistory, the chrome client's onReceivedTitle and onPageFinished. Back, forward
 * and reload load their history entry again. A javascript: URL starts no page (the device runs no
 * script). text() gives the shown page's words for the device's printout. Registered on
 * stubdevice.Device.
 */
package stubdevice;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    @RealObject
    private WebView view;

    /** the history: each entry's URL and, for given data, the page itself */
    private final List<String[]> history = new ArrayList<>();
    private int index = -1;
    /** the shown page */
    private String html = "";
    /** the load under way; a later load, stopLoading or destroy drops an earlier one */
    private int load;

    /** The shown page's words: no tags, one line a block. */
    public static String text(WebView v) {
        String s = ((PhoneWebView) Shadow.extract(v)).html
                .replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?i)<br\\s*/?>|</?(p|div|h[1-6]|li|tr|table|ul|ol|form|textarea|body)\\b[^>]*>", "\n")
                .replaceAll("(?s)<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
        StringBuilder sb = new StringBuilder();
        for (String line : s.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(line);
            }
        }
        return sb.toString();
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            return; // runs in the shown page; starts no page
        }
        super.loadUrl(url);
        open(url, "about:blank".equals(url) ? "" : null, -1, false);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        open(baseUrl == null ? "about:blank" : baseUrl, data == null ? "" : data, -1, false);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (index >= 0) {
            go(index, true);
        }
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        return index > 0;
    }

    @Implementation
    @Override
    protected boolean canGoForward() {
        return index < history.size() - 1;
    }

    @Implementation
    @Override
    protected void goBack() {
        if (canGoBack()) {
            go(index - 1, false);
        }
    }

    @Implementation
    @Override
    protected void goForward() {
        if (canGoForward()) {
            go(index + 1, false);
        }
    }

    @Implementation
    protected void stopLoading() {
        load++;
    }

    @Implementation
    @Override
    protected void destroy() {
        load++;
        super.destroy();
    }

    @Implementation
    @Override
    protected String getUrl() {
        return index < 0 ? null : history.get(index)[0];
    }

    /** the page's title, else its URL */
    @Implementation
    @Override
    protected String getTitle() {
        Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
        return m.find() ? m.group(1).trim() : getUrl();
    }

    /** loads history entry i again */
    private void go(int i, boolean reload) {
        open(history.get(i)[0], history.get(i)[1], i, reload);
    }

    /**
     * Loads url (data: the page given, null: fetched) into history entry at (-1: a new one after
     * the shown one), calling the clients on the main thread as the phone does.
     */
    private void open(String url, String data, int at, boolean reload) {
        int mine = ++load;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (mine == load && client != null) {
                client.onPageStarted(view, url, null);
            }
        });
        if (data != null) {
            main.post(() -> shown(mine, url, data, data, null, at, reload));
            return;
        }
        new Thread(() -> {
            String page;
            String error = null;
            try {
                page = fetch(url);
            } catch (IOException | RuntimeException e) {
                error = String.valueOf(e);
                page = "<p>Webpage not available</p><p>The webpage at " + url + " could not be loaded because:</p><p>" + error + "</p>";
            }
            String p = page, err = error;
            main.post(() -> shown(mine, url, null, p, err, at, reload));
        }, "WebView page load").start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            Matcher m = Pattern.compile("(?i)charset=\"?([\\w-]+)").matcher(String.valueOf(c.getContentType()));
            return new String(body, m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** the page is in: it shows, takes its history entry (with data, the page given), and the clients hear of it */
    private void shown(int mine, String url, String data, String page, String error, int at, boolean reload) {
        if (mine != load) {
            return;
        }
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (error != null && client != null) {
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, error, url);
        }
        html = page;
        if (at < 0) {
            history.subList(index + 1, history.size()).clear();
            history.add(new String[] { url, data });
            index = history.size() - 1;
        } else {
            index = at;
        }
        if (client != null) {
            client.doUpdateVisitedHistory(view, url, reload);
        }
        if (chrome != null) {
            chrome.onReceivedTitle(view, getTitle());
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }
}
