package app.util;

import android.webkit.WebViewClient;

/**
 * Keeps page navigation inside the WebView of the help and privacy pages.
 */
public final class WebClient extends WebViewClient {

    /**
     * The marker argument is ignored; callers pass null.
     */
    public WebClient(EmptyHolder marker) {
    }
}
