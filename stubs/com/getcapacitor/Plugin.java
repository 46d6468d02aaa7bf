// Stand-in for Capacitor's Plugin (see README): its context, and the listeners the caller added
// with addListener {eventName}, each resolved again for every event of that name.
package com.getcapacitor;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Plugin {
    Context context;
    private final Map<String, List<PluginCall>> listeners = new ConcurrentHashMap<>();

    public Context getContext() {
        return context;
    }

    @PluginMethod
    public void addListener(PluginCall call) {
        // Calls stay here for the plugin's life; Capacitor also has removeListener and
        // removeAllListeners.
        listeners.computeIfAbsent(call.getString("eventName", ""), k -> new CopyOnWriteArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, List.of())) {
            call.resolve(data);
        }
    }
}
