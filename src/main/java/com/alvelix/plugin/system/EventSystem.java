package com.alvelix.plugin.system;

import java.util.ArrayList;
import java.util.List;

public class EventSystem {
    private static EventSystem instance;

    public static synchronized EventSystem getInstance() {
        if (instance == null)
            instance = new EventSystem();
        return instance;
    }

    public interface EventListener {
        void onReceiveEvent(int eventID, String params);
    }

    private final List<EventListener> listeners = new ArrayList<>();

    public synchronized void addEventListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    //事件分发给所有监听者
    public void onReceiveEvent(int eventID, String params) {
        List<EventListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (EventListener listener : copy)
            listener.onReceiveEvent(eventID, params);
    }
}
