// Stand-in for Firebase Remote Config's info: the status of the last fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    int lastFetchStatus = FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET;

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
