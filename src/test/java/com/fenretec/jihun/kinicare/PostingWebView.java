package com.fenretec.jihun.kinicare;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A WebView that keeps what the page posts, since Robolectric's own WebView loads nothing. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    public String url;
    public byte[] data;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }
}
