// Stand-in for the Unity engine's UnityPlayer: the view the game draws in, and the way Java talks to C#.
// UnitySendMessage hands its three strings to the listener that the host (the start example, tests) sets.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public interface MessageListener {
        void onMessage(String gameObject, String methodName, String message);
    }

    private static MessageListener messageListener;

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(gameObject, methodName, message);
        }
    }
}
