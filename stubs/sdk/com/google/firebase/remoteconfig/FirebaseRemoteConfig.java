// Stand-in for Firebase Remote Config (Google's service, not served here). The values on its console are those
// a caller puts with setConsoleValue; fetchAndActivate makes them the active ones; getString answers an active
// value, "" for an unknown key (as Firebase does).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> console = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized void setConsoleValue(String key, String value) {
        console.put(key, value);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        active.clear();
        active.putAll(console);
        return new Task<>(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
