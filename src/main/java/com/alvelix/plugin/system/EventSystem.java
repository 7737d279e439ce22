/*
 * Publish/subscribe hub that connects the native managers to the game. Listeners register once,
 * and each onReceiveEvent call sends the id and text to all of them, in the order they were added,
 * on the caller's thread.
 */
package com.alvelix.plugin.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /**
     * A copy-on-write list lets listeners be added while a dispatch is running; the running loop
     * does not see the new one.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(EventListener listener) {
        // No duplicate check: a listener added twice gets every event twice.
        listeners.add(listener);
    }

    //事件分发给所有监听者
    public void onReceiveEvent(int eventID, String params) {
        for (EventListener listener : listeners)
            listener.onReceiveEvent(eventID, params);
    }
}
