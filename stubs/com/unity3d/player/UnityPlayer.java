/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view where the
 * game would draw, and UnitySendMessage, which writes each message to the log (tag "Unity") so
 * that a run shows every reply that the Java side sends Unity.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public UnityPlayer(Context context)
    {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
