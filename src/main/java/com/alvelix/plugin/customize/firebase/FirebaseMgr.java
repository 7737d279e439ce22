package com.alvelix.plugin.customize.firebase;

public class FirebaseMgr {
    private static FirebaseMgr instance;

    public static FirebaseMgr getInstance() {
        if (instance == null)
            instance = new FirebaseMgr();
        return instance;
    }

    public void postEvent(String event) {
    }
}
