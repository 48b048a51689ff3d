// Stand-in for Firebase Remote Config, which no registry here serves and whose server can't be
// reached. Its server is the config last published here (by a test's or a run's own call):
// a fetch succeeds when one is published and fails when none is.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static Map<String, String> server = null;
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<String, Object>();
    private Map<String, String> fetched = null;
    private Map<String, String> active = new HashMap<String, String>();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    /** Publishes a config on the server; null takes it down. */
    public static void publish(Map<String, String> config) {
        server = config == null ? null : new HashMap<String, String>(config);
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        boolean successful = server != null;
        if (successful) {
            fetched = new HashMap<String, String>(server);
        }
        info.lastFetchStatus = successful ? LAST_FETCH_STATUS_SUCCESS : LAST_FETCH_STATUS_FAILURE;
        return new Task<Void>(successful);
    }

    /** Makes the last fetched values the active ones; false when nothing new was fetched. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }
}
