/*
 * Swaps the in-memory cookie handling of java.net.CookieManager for the shared WebView cookie
 * store. put copies each Set-Cookie value into that store, and get reads it back as one Cookie
 * header. The store and policy given to the constructor reach only the superclass, since both
 * overrides bypass them.
 */
package com.valbeRen;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies of OkHttp's responses in android.webkit.CookieManager, so that the web view
 * sends the same session.
 */
public class WebkitCookieManagerProxy extends CookieManager {

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names match without regard to case; all other headers are ignored.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    webkitCookieManager.setCookie(uri.toString(), cookie);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // The webkit store gives every cookie for the URL as one "a=1; b=2" string, which becomes
        // the single Cookie value.
        String cookie = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
        if (cookie == null) {
            // An empty map rather than null means no Cookie header is added.
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }
}
