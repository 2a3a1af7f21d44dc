// Stand-in for the Unity engine's UnityPlayer (the host program that loads the Unity plug-ins):
// only what the project calls. It keeps the current activity and logs each message sent to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as "object.method(message)", so that a run can show what Unity received. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        Log.i("UnityPlayer", line);
        System.out.println("[UnityPlayer] " + line);
    }
}
