package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: it keeps, in order, and prints every message that the
 * plug-in sends to the game, as "gameObject.method: message".
 */
public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only the message is kept; Unity calls the method on the named GameObject.
        messages.add(message);
        System.out.println(gameObject + "." + method + ": " + message);
    }
}
