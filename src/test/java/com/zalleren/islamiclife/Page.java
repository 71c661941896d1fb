package com.zalleren.islamiclife;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Talks to the started app's bridge the way its page does. */
final class Page {
    /** Posts a plugin call as the page's native bridge sends it and returns the answer the page gets. */
    static String call(MainActivity activity, String pluginId, String method, String options) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage("{\"type\":\"message\",\"callbackId\":\"" + method + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        Field thread = Bridge.class.getDeclaredField("handlerThread");
        thread.setAccessible(true);
        shadowOf(((HandlerThread) thread.get(activity.getBridge())).getLooper()).idle();
        return answer(activity);
    }

    /** The last script the page was given, once the main thread has run what was queued. */
    static String answer(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    /** The page that the bridge's local server gives the WebView for the URL it loaded. */
    static String served(MainActivity activity) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl() + "/");
        Map<String, String> headers = new HashMap<>();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
        return new String(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request)
                .getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
