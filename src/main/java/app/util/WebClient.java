package app.util;

import android.webkit.WebView;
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

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False: the WebView loads the link itself instead of handing it to a browser.
        return false;
    }
}
