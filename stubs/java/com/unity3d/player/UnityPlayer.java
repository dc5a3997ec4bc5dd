/* Stand-in for the Unity engine's player (not rebuilt here): holds the current activity and prints and keeps each message sent to the game. */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "\t" + method + "\t" + msg;
        System.out.println("UnitySendMessage\t" + line);
        messages.add(line);
    }

    /** Messages sent since the last call ("object TAB method TAB message"), then forgets them. */
    public static synchronized List<String> takeMessages() {
        List<String> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }
}
