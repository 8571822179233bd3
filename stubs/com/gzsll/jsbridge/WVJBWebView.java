// Stands in for the gzsll JS bridge: an X5 WebView that exchanges JSON messages with the page.
// Page -> app: WVJBInterface.notice(json) with {"handlerName","data","callbackId"?} (call an app handler)
//   or {"responseId","responseData"} (the page's answer to callHandler).
// App -> page: evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(<json>)") with
//   {"handlerName","data","callbackId"?} or {"responseId","responseData"}.
package com.gzsll.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WVJBWebView extends WebView {
    public static final String INTERFACE_NAME = "WVJBInterface";
    public static final String DISPATCH_FUNCTION = "WebViewJavascriptBridge._handleMessageFromJava";

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, WVJBResponseCallback> callbacks = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    public WVJBWebView(Context context) {
        super(context);
        setup();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, Object data) {
        callHandler(name, data, null);
    }

    public void callHandler(String name, Object data, WVJBResponseCallback callback) {
        JSONObject message = new JSONObject(true);
        message.put("handlerName", name);
        message.put("data", data);
        if (callback != null) {
            String id = "java_cb_" + nextId.incrementAndGet();
            callbacks.put(id, callback);
            message.put("callbackId", id);
        }
        send(message);
    }

    /** Puts the page-side bridge script into the current page (called by WVJBWebViewClient). */
    void injectPageScript() {
        evaluateJavascript(PAGE_SCRIPT, null);
    }

    private void send(JSONObject message) {
        String json = JSON.toJSONString(message, SerializerFeature.WriteMapNullValue).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        Runnable r = () -> evaluateJavascript(DISPATCH_FUNCTION + "(" + json + ")", null);
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else mainHandler.post(r);
    }

    /** A JSON object/array as its JSON text, anything else (String, Boolean, Number, null) as is. */
    private static Object plain(Object value) {
        return (value instanceof JSONObject || value instanceof JSONArray) ? JSON.toJSONString(value) : value;
    }

    private void receive(String text) {
        JSONObject message;
        try {
            message = JSON.parseObject(text, Feature.OrderedField);
        } catch (RuntimeException e) {
            return; // not a bridge message
        }
        if (message == null) return;
        String responseId = message.getString("responseId");
        if (responseId != null) {
            WVJBResponseCallback cb = callbacks.remove(responseId);
            if (cb != null) cb.callback(plain(message.get("responseData")));
            return;
        }
        String name = message.getString("handlerName");
        WVJBHandler handler = name == null ? null : handlers.get(name);
        if (handler == null) return;
        String callbackId = message.getString("callbackId");
        handler.request(plain(message.get("data")), data -> {
            if (callbackId == null) return;
            JSONObject response = new JSONObject(true);
            response.put("responseId", callbackId);
            response.put("responseData", data);
            send(response);
        });
    }

    /** The object the page reaches as window.WVJBInterface. */
    public final class JsInterface {
        @android.webkit.JavascriptInterface
        public void notice(String message) {
            mainHandler.post(() -> receive(message));
        }
    }

    static final String PAGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(m){window." + INTERFACE_NAME + ".notice(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){if(typeof d=='function'){cb=d;d=null;}"
            + "var m={handlerName:n,data:d};"
            + "if(cb){var id='js_cb_'+(++uid);callbacks[id]=cb;m.callbackId=id;}send(m);},"
            + "_handleMessageFromJava:function(m){if(typeof m=='string')m=JSON.parse(m);"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(c)c(m.responseData);return;}"
            + "var h=handlers[m.handlerName],cid=m.callbackId;"
            + "if(h)h(m.data,function(d){if(cid)send({responseId:cid,responseData:d});});}"
            + "};"
            + "var q=window.WVJBCallbacks;delete window.WVJBCallbacks;"
            + "if(q)for(var i=0;i<q.length;i++)q[i](window.WebViewJavascriptBridge);"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";
}
