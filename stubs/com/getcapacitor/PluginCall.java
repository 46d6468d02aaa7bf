// Stand-in for Capacitor's PluginCall (see README): the caller's data, and its answer handed back
// to the caller as (data, null) when resolved or (null, code) when rejected.
package com.getcapacitor;

import java.util.function.BiConsumer;

public class PluginCall {
    private final JSObject data;
    private final BiConsumer<JSObject, String> answer;

    public PluginCall(JSObject data, BiConsumer<JSObject, String> answer) {
        this.data = data;
        this.answer = answer;
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        return data.optString(key, defaultValue);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        answer.accept(result, null);
    }

    public void reject(String code) {
        // Passes the string on as the code; Capacitor's reject(String) takes it as the message.
        answer.accept(null, code);
    }
}
